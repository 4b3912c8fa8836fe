/*
 * Serializable package record of six String fields with no initializers, so each one is null until
 * assigned.
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

public class CourseTaocanResult implements Serializable {
    public String DefCnName;//套餐名称
    public String TCID;
    public String PicPath;//图片路径
    public String Desc;//副标题
    public String Total_Price;//原价
    public String Sale_Price;//现价
}
