package com.drarovik.main.retrofit.result;

import java.io.Serializable;

/*返回结果的data*/
public class MeNotesResult implements Serializable {
    public String note_id = "";//笔记ID
    public String LessonID = "";//章节id
    public String Title = "";//标题
    public String Content = "";//内容
    public String create_time = "";//修改时间
}
