/*
 * Runs the first step of binding a phone number to a third-party login: the user enters a phone,
 * requests an SMS code, types the code and submits. Text watchers keep the send-code and next-step
 * buttons enabled only while the phone matches the mobile pattern and, for next-step, the code has
 * at least four characters. Sending a code starts a one-second CountdownTask on a Timer. Its ticks
 * and a failed send reach the UI through countdownHandler, so the view changes run on the main
 * thread. bindPhone submits the phone, openid, type and code, saves the returned user info, posts
 * a logged-in event and forwards everything to BindPhone2Act before finishing.
 */
package com.drarovik.main.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.app.App;
import com.drarovik.main.event.EventMessage;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.LoginResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 第三方登录、绑定手机号码
 */

public class BindPhoneAct extends BaseActivity {
    private TextView titleView, getCodeView, timeView;
    private ImageButton backButton;
    private ContainsEmojiEditText phoneEdit, codeEdit;
    private TextView nextStepView;
    /**
     * Message codes posted to countdownHandler: a countdown tick, the countdown reaching 60
     * seconds, and a failed SMS request.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_TIME_UP = 2;
    private static final int MSG_SMS_FAILED = 3;
    /**
     * One daemon timer serves the whole activity; each send-code click schedules a new
     * CountdownTask on it.
     */
    private Timer timer;
    private CountdownTask countdownTask;
    /**
     * Incremented on the timer thread by CountdownTask and read and reset to zero on the main
     * thread by countdownHandler.
     */
    private int secondsElapsed = 0;
    private String phone = "";
    private String code = "";
    private String openid = "";
    private int type;
    private String username = "";
    /**
     * Created during construction on the main thread, so it handles messages on the main looper
     * and can touch views. For example, after five ticks a MSG_TICK shows 60 - 5, that is "55秒".
     */
    final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    timeView.setText((60 - secondsElapsed) + "秒");
                    break;
                // Time-up restores the send button and resets the counter, so the next countdown
                // starts again from 60.
                case MSG_TIME_UP:
                    timeView.setText("59秒");
                    timeView.setVisibility(View.GONE);
                    getCodeView.setVisibility(View.VISIBLE);
                    getCodeView.setText("再次发送");
                    // Stops only this task; the Timer stays alive for the next CountdownTask.
                    countdownTask.cancel();
                    secondsElapsed = 0;
                    break;
                // Triggered from the SMS background task so that a failed send immediately offers
                // the button again instead of waiting out the countdown.
                case MSG_SMS_FAILED:
                    timeView.setText("59秒");
                    timeView.setVisibility(View.GONE);
                    getCodeView.setVisibility(View.VISIBLE);
                    getCodeView.setText("重新发送");
                    countdownTask.cancel();
                    secondsElapsed = 0;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_bindphone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so openid, username and type are set before any request can be
        // made.
        readIntentData();
        backButton = (ImageButton) findViewById(R.id.backButton);
        timer = new Timer(true);
        titleView = (TextView) findViewById(R.id.tv_top_name);
        phoneEdit = (ContainsEmojiEditText) findViewById(R.id.et_phone);
        getCodeView = (TextView) findViewById(R.id.get_sms_code_btn);
        // Both buttons start disabled; only the text watchers below enable them.
        getCodeView.setEnabled(false);
        codeEdit = (ContainsEmojiEditText) findViewById(R.id.login_message);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        nextStepView.setEnabled(false);
        timeView = (TextView) findViewById(R.id.login_time);

        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                BindPhoneAct.this.finish();
            }
        });
        getCodeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (phoneEdit.getText().toString() != null && phoneEdit.getText().toString() != "") {
                    timeView.setVisibility(View.VISIBLE);
                    getCodeView.setVisibility(View.GONE);
                    countdownTask = new CountdownTask();
                    // A zero delay makes the first tick run at once, so the label shows "59秒"
                    // almost immediately.
                    timer.schedule(countdownTask, 0, 1000);
                    // The countdown starts before the request, so the UI reacts at once; the
                    // request's failure path rolls the UI back through MSG_SMS_FAILED.
                    sendSmsCode();
                } else {
                    ToastUtil.show("请输入手机号");
                }
            }
        });
        nextStepView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    ToastUtil.highlight(phoneEdit);
                    ToastUtil.show("请输入手机号！");
                }
                if (TextUtils.isEmpty(codeEdit.getText()) && codeEdit.getText().toString().length() >= 4) {
                    ToastUtil.highlight(codeEdit);
                    ToastUtil.show("请输入正确的验证码！");
                } else {
                    // Stores the trimmed values in the fields that bindPhone sends and
                    // goToBindPhone2 forwards.
                    phone = phoneEdit.getText().toString().trim();
                    code = codeEdit.getText().toString().trim();
                    bindPhone();

                }

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // matches() needs the whole text to fit: 11 digits starting with 13, 14, 15, 17 or
                // 18. For example, "13812345678" enables sending, while "16812345678" or a
                // 10-digit number disables it.
                if (phoneEdit.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}")) {
                    getCodeView.setBackgroundResource(R.drawable.login_label_bg_true_style);
                    getCodeView.setTextColor(Color.parseColor("#ffffff"));
                    getCodeView.setEnabled(true);
                    timeView.setBackgroundResource(R.drawable.login_label_bg_true_style);
                    timeView.setTextColor(Color.parseColor("#ffffff"));
                    timeView.setEnabled(true);
                    // Both watchers check both fields, so the next-step button follows whichever
                    // field changed last.
                    if (codeEdit.getText().toString().length() >= 4 && phoneEdit.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}")) {
                        nextStepView.setBackgroundResource(R.drawable.login_label_bg_true_style);
                        nextStepView.setTextColor(Color.parseColor("#ffffff"));
                        nextStepView.setEnabled(true);
                    } else {
                        nextStepView.setBackgroundResource(R.drawable.login_label_bg_false_style);
                        nextStepView.setTextColor(Color.parseColor("#efefef"));
                        nextStepView.setEnabled(false);
                    }
                } else {
                    // An invalid phone disables sending, the timer label and next-step together,
                    // whatever the code field holds.
                    getCodeView.setBackgroundResource(R.drawable.login_label_bg_false_style);
                    getCodeView.setTextColor(Color.parseColor("#efefef"));
                    getCodeView.setEnabled(false);
                    timeView.setBackgroundResource(R.drawable.login_label_bg_false_style);
                    timeView.setTextColor(Color.parseColor("#efefef"));
                    timeView.setEnabled(false);
                    nextStepView.setBackgroundResource(R.drawable.login_label_bg_false_style);
                    nextStepView.setTextColor(Color.parseColor("#efefef"));
                    nextStepView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same next-step rule as in the phone watcher: at least four code characters and a
                // valid phone.
                if (codeEdit.getText().toString().length() >= 4 && phoneEdit.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}")) {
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

    }

    /**
     * The extra keys match the ones BindPhone2Act reads; finishing keeps this screen out of the
     * back stack.
     */
    private void goToBindPhone2() {
        Intent intent = new Intent(this, BindPhone2Act.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("openid", openid);
        intent.putExtra("type", type);
        intent.putExtra("username", username);
        startActivity(intent);
        finish();
    }

    /**
     * 获取第三方传回来的数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.openid = intent.getStringExtra("openid");
            this.username = intent.getStringExtra("username");
            // Here a missing type defaults to 0.
            this.type = intent.getIntExtra("type", 0);
        }
        Log.d("BindPhoneAct", "getIntentData: " + openid + "\n" + username + "\n" + type);
    }

    /**
     * 发送请求到短信接口
     */
    private void sendSmsCode() {
        // Reads the phone field untrimmed, unlike the next-step handler, which trims it.
        phone = phoneEdit.getText().toString();
        final App app = (App) getApplicationContext();
        new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                return sendSmsInBackground(params);
                }
                @Override
                protected void onPostExecute(String result) {
                onSmsResult(result);
                }
                protected String sendSmsInBackground(String... params) {
                try {
                if (!app.isNetworkAvailable()) {
                Log.e("BindPhoneAct", "网络不可用!");
                return getResources().getText(R.string.login_fail_net).toString();
                }
                Map<String, Object> param = new HashMap<String, Object>();

                param.put("mobile", phone);//手机号
                param.put("state", "1");//类型
                String result = APIUtils.request(getResources(), R.string.api_user_code_sms_url, param);

                JSONObject jsonObject = new JSONObject(result);
                // Any "msg" key in the response is treated as failure, whatever its value; the
                // text is returned so onSmsResult can show it.
                if (jsonObject.has("msg")) {
                //发送手机验证码失败
                countdownHandler.sendEmptyMessage(MSG_SMS_FAILED);
                return jsonObject.getString("msg");
                } else {
                Log.e("BindPhoneAct", "======成功获取验证码result" + result);
                return null;
                }
                } catch (Exception e) {
                Log.e("BindPhoneAct", "获取验证码异常:" + e.getMessage(), e);
                // An exception also restores the send button and returns a fixed message.
                countdownHandler.sendEmptyMessage(MSG_SMS_FAILED);
                return "获取验证码异常";
                }

                }


                protected void onSmsResult(String result) {
                // A non-blank result is shown as a toast; success only logs.
                if (StringUtils.isNotBlank(result)) {
                    ToastUtil.show(result);
                    Log.e("BindPhoneAct", "---------result=" + result);
                } else {
                    Log.e("BindPhoneAct", "---------result=返回正确");
                }
                }

        }.execute();
    }

    /**
     * 提交手机号和验证码，绑定第三方账号
     */
    private void bindPhone() {
        final App app = (App) getApplicationContext();
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                return bindInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onBindResult(result);
            }

            protected String bindInBackground(String... params) {
                try {
                    Log.d("BindPhoneAct", "开始第三方登录绑定手机...");
                    if (!app.isNetworkAvailable()) {
                        Log.e("BindPhoneAct", "网络不可用!");
                        return getResources().getText(R.string.login_fail_net).toString();
                    }
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("mobile", phone);
                    param.put("openid", openid);
                    param.put("type", type);
                    param.put("sms", code);
                    String result = APIUtils.request(getResources(), R.string.api_wxlogin_url, param);
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("BindPhoneAct", "doInBackground: 返回提示" + result);
                    // A "msg" key means failure, and its text becomes the toast shown by
                    // onBindResult.
                    if (jsonObject.has("msg")) {
                        return jsonObject.getString("msg");
                    }
                    // Otherwise the "data" object is parsed with Gson into a LoginResult; if
                    // "data" is missing, get throws and the catch below returns the error text.
                    LoginResult entity = new Gson().fromJson(jsonObject.get("data").toString(), LoginResult.class);
                    // The password is saved as an empty string at this step; BindPhone2Act saves
                    // the one the user sets next.
                    App.saveUserInfo(entity.getAgencyId(), entity.getRandUserId(), username, "",
                            entity.getUserpic(), entity.getNickName());
                    return null;
                } catch (Exception e) {
                    Log.e("BindPhoneAct", "验证异常:" + e.getMessage(), e);
                    // The exception message is appended to a fixed prefix, so the toast always has
                    // text and is never mistaken for success.
                    return "验证异常" + e.getMessage();
                }
            }

            protected void onBindResult(String result) {
                Log.d("BindPhoneAct", "登录验证完成...");
                // Dismisses the loading dialog before either branch.
                LoadingDialogUtil.getInstance().dismiss();
                if (StringUtils.isNotBlank(result)) {
                    ToastUtil.show(result);
                } else {
                    // 登录成功事件：
                    EventMessage event = new EventMessage();
                    event.loggedIn = true;
                    // This event reports the bound phone as the user name, while BindPhone2Act
                    // later reports the intent username.
                    event.userName = phone;
                    event.loginType = type;
                    event.openid = openid;
                    EventBus.getDefault().post(event);
                    // Moves to password entry only after the user info is saved and the event is
                    // posted.
                    goToBindPhone2();
                }
            }
        }.execute();
    }

    /**
     * Runs on the timer's background thread once per second and only sends messages, leaving view
     * changes to the handler. Runs 1 to 59 send ticks, so run 59 shows "1秒", and run 60 sends
     * MSG_TIME_UP.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            secondsElapsed++;
            Message message = new Message();
            if (secondsElapsed < 60)
                message.what = MSG_TICK;
            else
                message.what = MSG_TIME_UP;
            countdownHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
