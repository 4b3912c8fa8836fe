package com.drarovik.main.app;

/**
 * 课程详情各页共享的状态
 */
public class AppState {
    // 当前课时ID
    public static String lessonId;
}
