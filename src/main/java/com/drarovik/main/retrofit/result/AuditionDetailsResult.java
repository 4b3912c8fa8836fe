package com.drarovik.main.retrofit.result;

import java.io.Serializable;

    /*
     * JGCID 班次ID 供APP跳转使用 TCID 班次所属套餐ID可为空
     */
public class AuditionDetailsResult implements Serializable {
    /**
     * SCID, TeachName, PicPath, Desc and TCID have no default and may be null, unlike the
     * empty-string fields.
     */
    public String SCName = "";//班次名称
    public String SCID;
    public String SubID = "";//科目ID
    public String ListenID = "";//名师id
    public String TeachName;//老师名称
    public String PicPath;//图片路径
    public String Desc;//副标题
    public String Price = "";//原价
    public String ClassNum = "";//课时
    public String last_time = "";//有效期
    public String TCID;//套餐ID
    public String type = "";//班次分类
    public String JGCID = "";

}
