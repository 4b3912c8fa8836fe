package com.tencent.mm.sdk.modelmsg;

/**
 * Stands in for the WeChat SDK's WXWebpageObject (no registry serves the SDK here): a web page to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
