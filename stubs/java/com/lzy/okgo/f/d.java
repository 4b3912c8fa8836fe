package com.lzy.okgo.f;

import android.util.Log;

/**
 * Stands in for OkGo's logger (no registry serves OkGo here): logs a request failure.
 */
public class d {

    public static void a(Throwable t) {
        if (t != null) {
            Log.w("OkGo", "request failed", t);
        }
    }
}
