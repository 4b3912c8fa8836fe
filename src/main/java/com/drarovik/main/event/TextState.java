/*
 * Event data holding an enabled flag and name, value and remark strings.
 */
package com.drarovik.main.event;

/**
 * 文本数据响应类
 */
public class TextState {
    public boolean enabled;
    public String name = "";
    public String value = "";
    public String remark = "";
}
