package com.drarovik.main.retrofit.result;

/**
 * 微信用户信息
 */
public class ThirdUserInfo {
    private String nickname;
    private String headimgurl;
    private String openid;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getOpenid() {
        return openid;
    }
}
