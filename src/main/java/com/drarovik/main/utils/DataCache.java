package com.drarovik.main.utils;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.List;

/**
 * 在页面之间传递题目列表
 */
public class DataCache {
    private static DataCache instance;
    private List<ChapterHomeworkResult> homeworks;
    private int currentIndex;

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void saveItems(List<ChapterHomeworkResult> items, int currentIndex) {
        this.homeworks = items;
        this.currentIndex = currentIndex;
    }

    public List<ChapterHomeworkResult> getHomeworks() {
        return homeworks;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
