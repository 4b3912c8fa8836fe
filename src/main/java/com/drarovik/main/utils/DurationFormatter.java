package com.drarovik.main.utils;

/**
 * 时长格式化（秒 -> mm:ss 或 h:mm:ss）
 */
public class DurationFormatter {

    public static String format(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }
}
