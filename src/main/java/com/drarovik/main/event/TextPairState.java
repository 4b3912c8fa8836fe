/*
 * Event data holding a pair of strings and one boolean flag.
 */
package com.drarovik.main.event;

/**
 * 文本对数据响应类
 */
public class TextPairState {
    public boolean flag = false;
    public String first = "";
    public String second = "";
}
