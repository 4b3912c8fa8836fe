/*
 * Event data for saved questions: the result list plus flags for data, further pages, edit mode
 * and saved status, with a label and count.
 */
package com.drarovik.main.event;

import com.drarovik.main.retrofit.result.SaveQuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *收藏试题响应数据类
 */
public class SaveQuestionState {

    public boolean hasData = false;
    public boolean hasMore = false;
    public boolean isEdit = false;
    public boolean isSaved = false;
    public String label;
    public int count;

    /**收藏结果列表*/
    public List<SaveQuestionInfo> questions = new ArrayList<>();
}
