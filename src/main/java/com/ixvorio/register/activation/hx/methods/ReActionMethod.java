package com.ixvorio.register.activation.hx.methods;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 重新执行的方法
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
            Method method = target.getClass().getMethod(methodName, parameterTypes);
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
}
