package com.drarovik.main.utils;

import java.util.Arrays;

public class StringUtils2 {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    // ids holds comma-joined option ids; id counts only when it is one of them whole.
    public static boolean containsId(String ids, String id) {
        return Arrays.asList(ids.split(",")).contains(id);
    }
}
