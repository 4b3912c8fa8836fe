/*
 * Event data carrying one integer position.
 */
package com.drarovik.main.event;

/**
 * 位置响应数据类
 */
public class PositionState {
    public int position;
}
