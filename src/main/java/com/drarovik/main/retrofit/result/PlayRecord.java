package com.drarovik.main.retrofit.result;

/**
 * One play record of a lesson video.
 */
public class PlayRecord {
    public String lessonid = "";
    public String CnName = "";//课程名称
    public String VideoUrl = "";
    /**
     * Boxed, so it can be null even though it starts at 0.
     */
    public Integer pos = 0;//播放位置
    public String last_time = "";//最后观看时间
    public String status = "";//"1"已看完
}
