/*
 * Serializable holder of a name, a link and a picture path, each defaulting to "".
 */
package com.drarovik.main.retrofit.result;

import java.io.Serializable;

public class AdvtisementResult implements Serializable {
    public String name = "";
    public String url = "";//跳转路径
    public String pic_url = "";//图片路径
}
