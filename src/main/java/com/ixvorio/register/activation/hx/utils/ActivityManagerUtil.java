/*
 * Keeps one process-wide stack of live activities so that some or all of them can be finished.
 * Activities add themselves when created and remove themselves when destroyed. Every change holds
 * the stack's monitor, and finishing everything works on a copy.
 */
package com.ixvorio.register.activation.hx.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class ActivityManagerUtil {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static final ActivityManagerUtil instance = new ActivityManagerUtil();

    private ActivityManagerUtil() {
    }

    /**
     * 单一实例
     */
    public static ActivityManagerUtil getAppManager() {
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            // Null is ignored, and so is an activity already on the stack, so a second add still
            // leaves one entry.
            if (activity != null && !activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    /**
     * Takes the activity off the stack without finishing it (it is being destroyed).
     */
    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        removeActivity(activity);
        // isFinishing skips an activity already on its way out, so finish is not called twice.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        List<Activity> all;
        synchronized (activityStack) {
            // Copying and clearing under the lock lets finish run without holding it; the later
            // removeActivity calls then find nothing left to remove.
            all = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }
}
