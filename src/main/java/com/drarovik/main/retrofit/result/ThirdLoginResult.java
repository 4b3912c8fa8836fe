package com.drarovik.main.retrofit.result;

/**
 * 微信授权返回的access_token
 */
public class ThirdLoginResult {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
