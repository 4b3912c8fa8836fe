/*
 * Collects a password for a third-party login account whose phone number has just been bound, then
 * submits it to the login endpoint together with the phone, openid, username and type passed in by
 * the binding screen. onCreate reads those intent extras first and then wires the views. A text
 * watcher enables the next-step button once the password has six characters, and the click handler
 * also rejects more than twenty. loginWithThirdParty sends the request on an AsyncTask and saves
 * the returned user info. On success it posts a logged-in EventMessage and opens the main tab
 * screen; on failure it shows a toast and closes.
 */
package com.drarovik.main.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.EventMessage;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.LoginResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 第三方登录，绑定手机号后设置密码
 */
public class BindPhone2Act extends BaseActivity {

    /**
     * Replaced in readIntentData by getStringExtra, which yields null for a missing extra, so
     * these empty defaults remain only when the intent itself is null.
     */
    private String phone = "";
    private String verifyCode = "";
    private String openid = "";
    /**
     * Set only by the next-step click after the 6 to 20 length check; the background task reads it
     * from there.
     */
    private String password = "";
    private String placeholder = "";
    /**
     * Login type taken from the intent; readIntentData uses -1 when the extra is missing.
     */
    private int type;
    private String username = "";
    private TextView nextStepView;
    private ContainsEmojiEditText passwordEdit;
    private ImageButton backButton;

    @Override
    protected int getContentView() {
        return R.layout.activity_bind_phone2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the listeners are wired, so the fields hold the passed values
        // before any click can submit them.
        readIntentData();
        bindViews();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        passwordEdit = (ContainsEmojiEditText) findViewById(R.id.et_password);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                BindPhone2Act.this.finish();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the lower bound is checked here, so a 25-character password still enables
                // the button; the click handler's upper bound then rejects it.
                if (passwordEdit.getText().toString().length() >= 6) {
                    nextStepView.setBackgroundResource(R.drawable.login_label_bg_true_style);
                    nextStepView.setTextColor(Color.parseColor("#ffffff"));
                    nextStepView.setEnabled(true);
                } else {
                    nextStepView.setBackgroundResource(R.drawable.login_label_bg_false_style);
                    nextStepView.setTextColor(Color.parseColor("#efefef"));
                    nextStepView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextStepView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Accepts 6 to 20 characters inclusive; for example, 5 or 21 characters go to the
                // highlight-and-toast branch and nothing is sent.
                if (passwordEdit.getText().toString().length() >= 6&&passwordEdit.getText().toString().length()<=20) {

                    password = passwordEdit.getText().toString();
                    loginWithThirdParty();
                } else {
                    ToastUtil.highlight(passwordEdit);
                    ToastUtil.show("密码长度不符合规范，请重新输入！");
                }
            }
        });
    }

    /**
     * 启动异步任务，微信登录
     */
    private void loginWithThirdParty() {
        final App app = (App) getApplicationContext();
        // doInBackground runs off the main thread and onPostExecute runs back on it. A null result
        // means success, and any text is an error message.
        new AsyncTask<String, Integer, String>() {
            /**
             * 后台执行，比较耗时的操作
             */
            @Override
            protected String doInBackground(String... params) {
                return loginInBackground(params);

            }

            @Override
            protected void onPostExecute(String result) {
                onLoginResult(result);
            }

            protected String loginInBackground(String... args) {
                try {
                    LogUtil.info("开始微信登录...");
                    if (!app.isNetworkAvailable()) {
                        LogUtil.info("网络不可用!");
                        // Returns the localized no-network text without making a request;
                        // onLoginResult treats it as a failure.
                        return getResources().getText(R.string.login_fail_net).toString();
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("mobile", phone);
                    params.put("openid", openid);
                    params.put("password",password);
                    params.put("username", username);
                    params.put("type", type);
                    // The builder parses the response into a LoginResult and wraps it with a
                    // success flag, data and message.
                    JSONCallback<LoginResult> jscallback = new APIUtils.RequestBuilder<LoginResult>(null,
                            LoginResult.class).request(getResources(), R.string.api_wxlogin_url, params,BindPhone2Act.this);

                    if (jscallback.getSuccess()) {
                        LogUtil.info("doInBackground: 返回数据：\n" + jscallback.getData());
                        LoginResult loginResult = jscallback.getData();
                        LogUtil.info("doInBackground: "+loginResult.getAgencyId()+"\n"+loginResult.getRandUserId());
                        // Stores the server's ids, picture and nickname together with the username
                        // from the intent and the password typed here.
                        App.saveUserInfo(loginResult.getAgencyId(),loginResult.getRandUserId(), username,password,loginResult.getUserpic(),loginResult.getNickName());
                        return null;
                    } else {

                        // defaultIfBlank swaps a null, empty or whitespace server message for
                        // fixed text, so a failure never comes back as null and is never mistaken
                        // for success.
                        return StringUtils.defaultIfBlank(jscallback.getMsg(), "第三方登录失败");
                    }
                } catch (Exception e) {
                    LogUtil.error("微信登录异常:" + e.getMessage(), e);
                    // Same fallback for exceptions whose message is blank, such as a
                    // NullPointerException with no message.
                    return StringUtils.defaultIfBlank(e.getMessage(), "第三方登录失败");
                }
            }

            protected void onLoginResult(String result) {
                LogUtil.info("登录验证完成...");
                // The loading dialog is dismissed before either branch runs, so it closes on
                // failure as well.
                LoadingDialogUtil.getInstance().dismiss();

                // Any non-blank result counts as failure: a fixed toast is shown whatever text
                // came back, and the screen closes.
                if (StringUtils.isNotBlank(result)) {
                    ToastUtil.show("第三方登录失败");
                    finish();
                } else {
                    // 登录成功事件：
                    EventMessage event = new EventMessage();
                    // Subscribers receive the username, openid and type of the account that just
                    // logged in.
                    event.loggedIn = true;
                    event.userName = username;
                    event.openid =openid;
                    event.loginType=type;
                    EventBus.getDefault().post(event);
                    goToMain();
                }
            }
        }.execute();
    }
    /**
     * 手机绑定成功直接跳转到首页
     */
    private  void goToMain() {
        LogUtil.info("跳转到主界面...");
        Intent intent = new Intent(BindPhone2Act.this, MainTabAct.class);
        startActivity(intent);
        // Finishing removes this screen, so pressing back from the main screen does not return to
        // password entry.
        finish();
    }

    /**
     * 获取第三方绑定手机号传回来个的数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.phone = intent.getStringExtra("phone");
            this.verifyCode = intent.getStringExtra("code");
            this.openid = intent.getStringExtra("openid");
            this.username = intent.getStringExtra("username");
            // -1 marks a missing type; it is sent to the server unchanged.
            this.type = intent.getIntExtra("type", -1);
        }
        LogUtil.info("getIntentData: 第三方登录账号名字" + username + "第三方登录类型" + type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
