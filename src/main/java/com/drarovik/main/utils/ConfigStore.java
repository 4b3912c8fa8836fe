package com.drarovik.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储
 */
public class ConfigStore {
    private static ConfigStore instance;
    private SharedPreferences preferences;

    private ConfigStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
