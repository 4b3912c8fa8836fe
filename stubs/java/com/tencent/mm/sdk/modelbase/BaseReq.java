package com.tencent.mm.sdk.modelbase;

/**
 * Stands in for the WeChat SDK's BaseReq (no registry serves the SDK here): a request to WeChat.
 */
public abstract class BaseReq {

    public String transaction;
}
