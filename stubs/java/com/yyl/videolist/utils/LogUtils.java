package com.yyl.videolist.utils;

import android.util.Log;

/**
 * Stands in for videolist's LogUtils (no registry serves the library here): info logging.
 */
public class LogUtils {

    public static void i(String msg) {
        Log.i("videolist", msg);
    }
}
