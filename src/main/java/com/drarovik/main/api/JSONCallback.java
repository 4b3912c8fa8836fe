/*
 * Read-only holder for one parsed API reply: the success flag, message and mapped data, all set
 * once through the constructor.
 */
package com.drarovik.main.api;

/**
 * 接口返回结果：{"success","msg","data"}
 */
public class JSONCallback<T> {
    private boolean success;
    private String msg;
    private T data;

    public JSONCallback(boolean success, String msg, T data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
