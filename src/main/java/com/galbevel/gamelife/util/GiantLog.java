/*
 * Static pass-throughs that send a tag, a message and an optional throwable unchanged to
 * android.util.Log at debug or error level.
 */
package com.galbevel.gamelife.util;

import android.util.Log;

/**
 * 应用的日志输出，经android.util.Log
 */
public class GiantLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
