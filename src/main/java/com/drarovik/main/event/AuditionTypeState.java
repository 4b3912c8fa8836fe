package com.drarovik.main.event;

import com.drarovik.main.retrofit.result.AuditionTypeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 试听科目事件响应数据类
 */
public class AuditionTypeState {
    /** 是否成功 */
    public boolean success = false;
    /** 消息 */
    public String message = "";
    /** 科目Id */
    public int selectedId = -1;
    /** 科目索引 */
    public int selectedIndex = -1;
    /** 科目名称 */
    public String selectedName = "";

    /**课程类型列表*/
    public List<AuditionTypeResult> types = new ArrayList<>();
}
