package com.drarovik.main.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
