package com.lzy.okgo.utils;

import android.util.Log;

/**
 * Stands in for OkGo's logger (no registry serves OkGo here): logs a request failure.
 */
public class OkLogger {

    public static void printStackTrace(Throwable t) {
        // Always logs, unlike OkGo's, which needs debug on.
        if (t != null) {
            Log.w("OkGo", "request failed", t);
        }
    }
}
