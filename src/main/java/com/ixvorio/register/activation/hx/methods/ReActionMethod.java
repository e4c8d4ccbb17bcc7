package com.ixvorio.register.activation.hx.methods;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 重新执行的方法：remembers a call (object, method name, parameter types, arguments) so that it can
 * be made again, e.g. to retry a request after a network error. Once it has been made again,
 * getIfAction() is true, and the first call's callbacks know that a new call has taken over.
 */
public class ReActionMethod {

    private Object target;
    private String methodName;
    private Class[] parameterTypes;
    private Object[] args;
    private volatile boolean ifAction = false;

    /**
     * @param parameterTypes null for a method without parameters
     * @param args           null for a method without parameters
     */
    public void setActionMethod(Object target, String methodName, Class[] parameterTypes, Object[] args) {
        this.target = target;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes == null ? new Class[0] : parameterTypes;
        this.args = args == null ? new Object[0] : args;
    }

    /**
     * @return true once the call has been made again
     */
    public boolean getIfAction() {
        return ifAction;
    }

    /**
     * Makes the remembered call again.
     */
    public void reAction() {
        ifAction = true;
        try {
            Method method = findMethod(target.getClass());
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("cannot call " + methodName + " again", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private Method findMethod(Class<?> cls) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }
}
