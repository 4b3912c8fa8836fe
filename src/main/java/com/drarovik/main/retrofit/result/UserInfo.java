package com.drarovik.main.retrofit.result;

/**
 * 注册返回的用户
 */
public class UserInfo {
    private String UserID;

    public String getUserID() {
        return UserID;
    }
}
