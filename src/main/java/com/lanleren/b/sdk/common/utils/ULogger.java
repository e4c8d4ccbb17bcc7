package com.lanleren.b.sdk.common.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class ULogger {

    public static boolean enable = true;

    public static void d(String tag, String msg) {
        if (enable) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enable) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enable) Log.e(tag, String.valueOf(msg));
    }
}
