/*
 * Thin wrappers over android.util.Log that log a null message as the text "null", because
 * String.valueOf converts it first.
 */
package com.lanleren.b.sdk.common.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class ULogger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
