package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stands in for the QQ SDK's Tencent (no registry serves the SDK here). No QQ app is installed
 * here, so a share fails at once through IUiListener.onError.
 */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Shares to QQ (to QZone when params has cflag 1). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String target = params.getInt("cflag") == 1 ? "QZone" : "QQ";
        listener.onError(new UiError("QQ is not installed: cannot share to " + target + " for app " + appId));
    }
}
