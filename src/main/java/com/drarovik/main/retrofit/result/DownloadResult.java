package com.drarovik.main.retrofit.result;

import java.io.Serializable;

/*返回结果的data*/
public class DownloadResult implements Serializable {
    /**
     * Every field is a string defaulting to "", including status.
     */
    public String TimeLen = "";//课时
    public String classid = "";//班次ID
    public String status = "";//是否解压完成
    public String title = "";//名称
    public String url = "";//下载路径
    public String validity = "";//有效期
}
