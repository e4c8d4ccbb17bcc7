package com.ixvorio.register.activation.hx.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    /** Debug lines are written while this is true. */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
