/*
 * Receives the WeChat SDK's callback intent, lets the API object held in ConfirmOrderAct.wxApi
 * handle it, and in onResp posts the result code on the EventBus as a PositionState before
 * closing.
 */
package com.drarovik.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarovik.main.event.PositionState;
import com.drarovik.main.me.ConfirmOrderAct;
import com.drarovik.main.utils.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付的回调界面：把支付结果发给确认订单界面
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ConfirmOrderAct.wxApi is a static field that must already be set when this screen
        // starts, or the handleIntent call below fails.
        super.onCreate(savedInstanceState);
        //使用确认订单界面注册的微信接口
        ConfirmOrderAct.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest callback when this activity instance is reused.
        setIntent(intent);
        ConfirmOrderAct.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    //支付结果：0 成功，-1 失败，-2 取消
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.log("onPayResp: " + baseResp.errCode);
        PositionState state = new PositionState();
        // The result code travels in the position field; every subscriber to PositionState on the
        // default EventBus receives it.
        state.position = baseResp.errCode;
        EventBus.getDefault().post(state);
        finish();
    }
}
