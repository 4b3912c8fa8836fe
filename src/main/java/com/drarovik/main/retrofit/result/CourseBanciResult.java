package com.drarovik.main.retrofit.result;

import java.io.Serializable;

/*返回结果的data*/
public class CourseBanciResult implements Serializable {
    /**
     * Only description and JGCID default to ""; the other fields may be null.
     */
    public String SCName;//班次名称
    public String SCID;
    public String SubID;//科目ID
    public String ListenID;//名师id
    public String TeachName;//老师名称
    public String PicPath;//图片路径
    public String description = "";//副标题
    public String Price;//原价
    public String ClassNum;//课时
    public String JGCID = "";//供APP跳转使用
}
