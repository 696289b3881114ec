/*
 * Sends debug and error lines to logcat under one fixed tag, so a single tag filter shows them
 * all.
 */
package com.milavex.Utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "milavex";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
