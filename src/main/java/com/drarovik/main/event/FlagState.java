/*
 * Event data holding a single checked flag.
 */
package com.drarovik.main.event;

/**
 * 标记状态数据类
 */
public class FlagState {
    public boolean checked;
}
