package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stands in for the WeChat SDK's WXAPIFactory (no registry serves the SDK here).
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Ignores appId, unlike the SDK.
        return new WXStandIn(context);
    }
}
