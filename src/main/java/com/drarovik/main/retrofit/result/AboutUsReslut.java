/*
 * Serializable holder of eight public String fields, each starting as "" so that none reads null
 * before it is set.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

public class AboutUsReslut implements Serializable {
    public String HZTel = "";

    public String Address = "";

    public String Introduce = "";

    public String abbr_cn = ""; //中心名称

    public String domain = "";

    public String apk_qrcode = "";
    public String content = "";//关于我们介绍
    public String logo_icon = "";//地址logo

}
