package com.drarovik.main.utils.update;

import com.vector.update_app.UpdateAppBean;

/**
 * 检查更新的回调
 */
public abstract class UpdateCallback {

    /**
     * 把接口返回的json解析成UpdateAppBean
     */
    protected abstract UpdateAppBean parseJson(String json);

    /**
     * 有新版本
     */
    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateManager updateManager);

    /**
     * 有新版本（非强制），在hasNewApp之后调用
     */
    public void onUpdateNeeded() {
    }

    /**
     * 有新版本（强制），在hasNewApp之后调用
     */
    public void onForceUpdate() {
    }

    /**
     * 请求之前
     */
    public void onBefore() {
    }

    /**
     * 请求结束
     */
    public void onAfter() {
    }

    /**
     * 没有新版本
     */
    public abstract void noNewApp();
}
