package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stands in for the WeChat SDK's IWXAPI implementation and for the WeChat app (neither exists
 * here). By default WeChat is not installed: isWXAppInstalled() is false and sendReq sends
 * nothing. A test may install it; then sendReq answers as WeChat would, by starting the app's
 * wxapi.WXEntryActivity (payments: wxapi.WXPayEntryActivity if the app has one) with the answer
 * in the Intent, which handleIntent reads back. Sign-in is cancelled unless a test gave a code,
 * payment is cancelled (unpaid) unless a test set it paid (then WeChat Pay first tells the
 * merchant's server), a share is sent.
 */
public class WXStandIn implements IWXAPI {

    /** The API level reported while installed: the one that supports payment. */
    private static final int SUPPORT_API = 0x22000001;

    private static final String EXTRA_TYPE = "wxstandin_type";
    private static final String EXTRA_ERR_CODE = "wxstandin_err_code";
    private static final String EXTRA_CODE = "wxstandin_code";

    private static boolean installed;
    private static String authCode;
    private static boolean paid;

    private final Context context;

    WXStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Test hook: WeChat is installed and the user signs in, answering with this code (null: cancels). */
    public static void answerAuthWith(String code) {
        installed = true;
        authCode = code;
    }

    /** Test hook: WeChat is installed and payments are paid (true) or cancelled (false). */
    public static void setPaidForTest(boolean isPaid) {
        installed = true;
        paid = isPaid;
    }

    /** Test hook: back to no WeChat. */
    public static void reset() {
        installed = false;
        authCode = null;
        paid = false;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return installed;
    }

    @Override
    public int getWXAppSupportAPI() {
        return installed ? SUPPORT_API : 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!installed) {
            return false;
        }
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = authCode;
            auth.errCode = authCode != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = auth;
        } else if (req instanceof PayReq) {
            resp = new PayResp();
            resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            if (paid) {
                notifyMerchant((PayReq) req);
            }
            // WeChat itself sends payment answers only to WXPayEntryActivity; this falls back to
            // WXEntryActivity when the app has none.
            if (findActivity(".wxapi.WXPayEntryActivity") != null) {
                entry = ".wxapi.WXPayEntryActivity";
            }
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else {
            return false;
        }
        String activity = findActivity(entry);
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TYPE, resp.getType());
        intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra(EXTRA_CODE, ((SendAuth.Resp) resp).code);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Reads only this class's own extras, so an Intent from WeChat itself is not recognised.
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }

    /**
     * As WeChat Pay's service does once paid: tells the merchant's server of the paid prepay with
     * the parameters it signed (one try). That service stands in under the app's wx_api_root.
     */
    private void notifyMerchant(PayReq pay) {
        int root = context.getResources().getIdentifier("wx_api_root", "string", context.getPackageName());
        FormBody form = new FormBody.Builder().add("partnerid", pay.partnerId).add("prepayid", pay.prepayId)
                .add("noncestr", pay.nonceStr).add("timestamp", pay.timeStamp).add("package", pay.packageValue).add("sign", pay.sign).build();
        try {
            // WeChat Pay posts XML to the notify_url set when ordering; this posts a form to
            // wx_api_root plus pay/notify, before sendReq returns.
            new OkHttpClient().newCall(new Request.Builder().url(context.getString(root) + "pay/notify").post(form).build()).execute().close();
        } catch (IOException ignored) {
        }
    }

    /** The app's activity whose class name ends with suffix, as the manifest declares it. */
    private String findActivity(String suffix) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    if (info.name.endsWith(suffix)) {
                        return info.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
