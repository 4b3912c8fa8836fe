package com.drarovik.main.utils;

public class StringUtils2 {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
