package com.tencent.mm.sdk.modelmsg;

/**
 * Stands in for the WeChat SDK's WXMediaMessage (no registry serves the SDK here): a shared
 * message around a media object.
 */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
