package com.drarovik.main.retrofit.result;

/**
 * 微信支付预支付参数
 */
public class WxpayResult {
    public String appid = "";
    public String partnerid = "";
    public String prepayid = "";
    public String noncestr = "";
    public String timestamp = "";
    public String sign = "";
}
