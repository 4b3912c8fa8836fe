package com.drarovik.main.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    private static final String TAG = "jsxt";

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void log(String msg, Throwable e) {
        Log.v(TAG, String.valueOf(msg), e);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable e) {
        Log.d(TAG, String.valueOf(msg), e);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
