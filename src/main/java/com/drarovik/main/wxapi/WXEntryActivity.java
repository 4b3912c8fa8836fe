/*
 * Handles the callbacks that WeChat sends back to the app. A share success shows a toast and
 * closes, while a login success starts a chain of asynchronous steps. AccessTokenTask trades the
 * auth code for a token and openid, UserInfoTask uses those to fetch the nickname, and ThirdLogin
 * posts nickname and openid to the app's own login API. The chain ends on the phone-binding screen
 * or the main tab. The fields code, openid and username carry data from one step to the next, so
 * the steps must run in that order, and an HTTP failure at either WeChat step is turned into a
 * marker string that failed() checks.
 */
package com.drarovik.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.activity.login.BindPhoneAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.app.App;
import com.drarovik.main.event.EventMessage;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.LoginResult;
import com.drarovik.main.retrofit.result.ThirdLoginResult;
import com.drarovik.main.retrofit.result.ThirdUserInfo;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 微信登录及分享的回调界面
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * These three values are joined into the access_token query string built in onResp.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String GRANT_TYPE = "authorization_code";

    private static final String TAG = "WXEntryActivity";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    /**
     * Matched against baseResp.getType() inside the ERR_OK branch; a successful response of any
     * other type matches neither case and leaves the activity open.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    /**
     * code is filled from the login response; openid and username are filled by UserInfoTask and
     * then read by ThirdLogin and its onPostExecute.
     */
    private String code = "";
    private String openid = "";
    private String username = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is shown only while the callback is being handled; each branch of onResp or
        // the async chain finishes the activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_test);

        //使用应用中已有的微信接口
        api = App.wxApi;

        // handleIntent decodes the intent and calls onReq or onResp on this activity; any
        // exception is only printed, and the activity then stays open without finishing.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent, which is then dispatched
        // again; unlike onCreate, an exception here is not caught.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {

    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        // Type and error code are appended with no separator, so type 1 with code 0 logs as "10".
        LogUtil.log("onResp: 请求类型" + baseResp.getType() + baseResp.errCode);

        // Only ERR_OK goes on to further work; the three named errors and every other code show a
        // toast and close the activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                //不支持
                Toast.makeText(WXEntryActivity.this, "不支持错误", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝
                Toast.makeText(WXEntryActivity.this, "\"发送被拒绝\"", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                Toast.makeText(WXEntryActivity.this, "发送取消", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_SHARE:
                        ToastUtil.show("微信分享成功");
                        //分享
                        Toast.makeText(WXEntryActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case RETURN_MSG_TYPE_LOGIN:
                        //登录
                        code = ((SendAuth.Resp) baseResp).code; //即为所需的code
                        LogUtil.log("onResp: 请求返回的code");
                        // A null code ends the flow with a toast; otherwise the activity stays
                        // open while the async chain runs.
                        if (code != null) {
                            // The URL is the wx_api_root string resource followed by the OAuth
                            // path, so that resource must end with a path separator for the
                            // concatenation to form a valid address.
                            new AccessTokenTask().execute(getString(R.string.wx_api_root) + "sns/oauth2/access_token?appid=" + APP_ID + "&secret=" +
                                    APP_SECRET + "&grant_type=" + GRANT_TYPE + "&code=" + code);
                        } else {
                            Toast.makeText(WXEntryActivity.this, "授权失败", Toast.LENGTH_LONG).show();
                            finish();
                        }

                        break;
                }
                break;
            default:
                Toast.makeText(WXEntryActivity.this, "发送返回", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }


    /**
     * Shows a loading dialog, then in the background sends username, openid and type to the login
     * API. doInBackground returns null on success, "1" when the account must be bound, or an error
     * message, and onPostExecute branches on that value.
     */
    private void ThirdLogin(final int type) {
        LoadingDialogUtil.getInstance().show(WXEntryActivity.this, "正在登录中...");
        final App appContext = (App) getApplicationContext();
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String error = null;
                try {
                    LogUtil.log("开始微信登录...");

                    // With no network the API is not called and the string resource becomes the
                    // error shown to the user.
                    if (!appContext.isNetworkAvailable()) {
                        LogUtil.log("网络不可用!");
                        error = getResources().getText(R.string.login_fail_net).toString();
                    } else {
                        Map<String, Object> requestParams = new HashMap<String, Object>();
                        requestParams.put("username", username);
                        requestParams.put("openid", openid);
                        requestParams.put("type", type);

                        //请求登录接口
                        String result = APIUtils.request(getResources(),
                                R.string.api_wxlogin_url, requestParams);

                        // JSONObject.get throws if "data" is missing, and a non-JSON result throws
                        // in the constructor; both land in the catch below and become the error
                        // text.
                        Object data = new JSONObject(result).get("data");
                        LogUtil.log("doInBackground: " + data.toString());

                        //返回"1"时进入绑定页面
                        if (data.toString() == "1" || "1".equals(data.toString())) {
                            // "1" is reused as the return value so onPostExecute can tell the
                            // binding case apart from an error message.
                            error = "1";
                        } else {
                            // 登录账户解析
                            LoginResult loginResult = toObjectByJson(data.toString(), LoginResult.class);
                            LogUtil.log("doInBackground: " + loginResult.getAgencyId() + "\n" + loginResult.getRandUserId());

                            // The user's login data is stored before onPostExecute runs, so the
                            // login event and the main screen that follow can use it.
                            App.saveUserInfo(loginResult.getAgencyId(), loginResult.getRandUserId(), username,
                                    "", loginResult.getUserpic(), loginResult.getNickName());

                        }
                    }

                } catch (Exception e) {
                    LogUtil.log("微信登录异常:" + e.getMessage(), e);
                    // A blank or null exception message is replaced by the fixed failure text, so
                    // the result is never blank on failure.
                    error = StringUtils.defaultIfBlank(e.getMessage(), "第三方登录失败");
                }
                return error;
            }

            @Override
            protected void onPostExecute(String result) {
                LogUtil.log("微信登录验证完成...");
                LoadingDialogUtil.getInstance().dismiss();
                // A blank result means login succeeded; a non-blank result other than "1" is
                // toasted, and the activity is left open.
                if (StringUtils.isNotBlank(result)) {
                    if ("1".equals(result)) {
                        Intent intent = new Intent(WXEntryActivity.this, BindPhoneAct.class);
                        intent.putExtra("username", username);
                        // Type 2 matches the value ThirdLogin was called with, so the binding
                        // screen knows the account came from WeChat.
                        intent.putExtra("type", 2);
                        intent.putExtra("openid", openid);

                        LogUtil.log("onPostExecute: " + username + openid + "我要跳转中。。。。。。。。。。。");
                        startActivity(intent);

                        finish();
                    } else {
                        ToastUtil.show(result);
                    }
                } else {
                    //发送登录通知
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.loggedIn = true;
                    eventMessage.userName = username;
                    eventMessage.openid = openid;
                    // loginType 2 mirrors the type sent to the API; subscribers receive this event
                    // before the main screen is started.
                    eventMessage.loginType = 2;
                    org.greenrobot.eventbus.EventBus.getDefault().post(eventMessage);
                    gotoMain();
                }
            }


        }.execute();

    }

    /**
     * 跳转到主页面
     */
    private void gotoMain() {
        // finish() after startActivity removes this callback screen from the back stack.
        LogUtil.log("跳转到主界面...");
        Intent intentMain = new Intent(WXEntryActivity.this, MainTabAct.class);
        startActivity(intentMain);
        finish();
    }


    //请求个人信息的异步任务
    class UserInfoTask extends AsyncTask<Object, Object, Object> {

        /**
         * GETs the user-info URL passed as params[0]. It returns the response body on HTTP 200,
         * "请求出错" on any other status and "请求异常" on an exception; onPostExecute tells these apart
         * with failed().
         */
        @Override
        protected Object doInBackground(Object... params) {

            Object result = null;

            //创建一个http客户端
            HttpClient client = new DefaultHttpClient();
            //用get方法发送http请求
            HttpGet get = new HttpGet(params[0].toString());
            try {
                //发送get请求并返回
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    //获取响应的实体
                    result = EntityUtils.toString(response.getEntity());
                    Log.i(TAG, "请求个人信息成功" + result);
                } else {
                    Log.i(TAG, "请求个人信息失败" + response.getStatusLine().getStatusCode());
                    result = "请求出错";
                }

            } catch (Exception e) {

                e.printStackTrace();
                result = "请求异常";
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The marker strings are not JSON, so they must be caught here before Gson parses the
            // result.
            if (failed(result)) {
                return;
            }
            ThirdUserInfo thirdUserInfo = toObjectByJson(result.toString(), ThirdUserInfo.class);

            //打印获取到的用户数据
            Log.i(TAG, "获取用户信息成功：\n" +
                    "昵称:" + thirdUserInfo.getNickname() + "\n"
                    + "头像路径" + thirdUserInfo.getHeadimgurl());

            // These fields must be set before ThirdLogin(2) runs, because its background thread
            // reads them when the request is built.
            username = thirdUserInfo.getNickname();
            openid = thirdUserInfo.getOpenid();

            //进行微信映射登录
            ThirdLogin(2);

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }

    //请求授权的异步任务
    class AccessTokenTask extends AsyncTask<Object, Object, Object> {

        /**
         * Same GET pattern as UserInfoTask: the body on 200, otherwise one of the two marker
         * strings.
         */
        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;

            //创建一个http客户端
            HttpClient client = new DefaultHttpClient();
            //用get方法发送http请求
            HttpGet get = new HttpGet(params[0].toString());
            try {
                //发送get请求并返回
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    //获取请求的json字符串
                    Log.i(TAG, "doInBackground:  + 请求个人信息成功");
                    result = EntityUtils.toString(response.getEntity());

                } else {
                    LogUtil.log("请求个人信息失败");
                    result = "请求出错";
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("请求个人信息失败");
                result = "请求异常";
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (failed(result)) {
                return;
            }

            // The token response supplies the access_token and openid that the user-info request
            // needs.
            ThirdLoginResult thirdLoginResult = toObjectByJson(result.toString(), ThirdLoginResult.class);

            Log.i(TAG, "获取token成功：\n" +
                    "openid" + thirdLoginResult.getOpenid());

            //用获取到的token和openid再次去请求用户的个人信息
            String UserInfoUrl = getString(R.string.wx_api_root) + "sns/userinfo?access_token=" +
                    thirdLoginResult.getAccess_token() +
                    "&openid=" + thirdLoginResult.getOpenid();

            //再次请求
            new UserInfoTask().execute(UserInfoUrl);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }

    //请求失败时结果是提示文字而不是JSON：提示并关闭
    private boolean failed(Object result) {
        // Only the two exact marker strings count as failure; any other text, including a WeChat
        // error body, is passed on to JSON parsing.
        if (!"请求出错".equals(result) && !"请求异常".equals(result)) {
            return false;
        }
        // A failure shows the marker text and closes the activity, which stops the chain at this
        // step.
        Toast.makeText(WXEntryActivity.this, result.toString(), Toast.LENGTH_LONG).show();
        finish();
        return true;
    }

    //将字符串转换为对象
    public static <T> T toObjectByJson(String json, Class<T> clazz) {
        // A new Gson is created on each call; parsing errors are not caught here and reach the
        // calling onPostExecute.
        return new Gson().fromJson(json, clazz);

    }

}
