/*
 * Collects feedback text and an optional phone number and posts them to the suggestion API. The
 * submit click checks the content, copies the trimmed texts into the content and mobile fields,
 * and starts SubmitSuggestTask. The task's background step reads those fields to build the
 * request. Its UI-thread step clears the inputs, shows a success toast and closes the screen, but
 * only when the server reports success.
 */
package com.drarovik.main.me;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.MD5Utils;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>description：意见建议<p>
 */
public class SuggestAct extends BaseActivity {
    private TextView submitButton, versionText; //提交建议，版本号
    private ContainsEmojiEditText contentEdit, phoneEdit; //内容，手机号
    /**
     * Written by the submit click on the UI thread and read by SubmitSuggestTask, so they must be
     * set before execute() is called.
     */
    private String content="", mobile="";

    @Override
    protected int getContentView() {
        return R.layout.layout_suggest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        submitButton = (TextView) findViewById(R.id.tv_suggest_submit);
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.et_suggest_content);
        phoneEdit = (ContainsEmojiEditText) findViewById(R.id.et_suggest_phone);
        versionText = (TextView) findViewById(R.id.tv_version);
        try {
            // Shows the app name, a space, the installed version name and the 版本 suffix. If the
            // version lookup throws NameNotFoundException, the text keeps its layout value.
            versionText.setText(SuggestAct.this.getString(R.string.app_name) + " " + MD5Utils.getVersionName(this)+"版本");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
            //点击提交，检测用户输入情况
                if(StringUtils2.isEmpty(contentEdit.getText().toString().trim())){
                    ToastUtil.show("您还未描述情况！");
                }else {
                    content = contentEdit.getText().toString().trim();
                    // mobile is replaced only when the phone box has text; otherwise it keeps its
                    // earlier value, which is empty until a number is first entered.
                    if(!StringUtils2.isEmpty(phoneEdit.getText().toString().trim())){
                        mobile = phoneEdit.getText().toString().trim();
                    }
                    new SubmitSuggestTask().execute();
                }
            }
        });
    }

    //提交建议，AsyncTask异步线程处理
    private class SubmitSuggestTask extends AsyncTask<String, Double, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return loadSuggest(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        //提交到成功处理结果
        protected void handleResult(Boolean result) {
            LogUtil.debug("前台数据处理..." + result);
            LoadingDialogUtil.getInstance().dismiss();
            // On false nothing is cleared and the activity stays open, so the user can submit the
            // same text again.
            if(result){
                contentEdit.setText("");
                phoneEdit.setText("");
                ToastUtil.show("您的宝贵意见已提交成功！");
            SuggestAct.this.finish();
            }
        }

        //提交建议，post请求
        protected Boolean loadSuggest(String... params) {
            try {
                 //后台提交
                App app = (App) getApplicationContext(); if (!app.isNetworkAvailable()) {  LogUtil.error("网络不可用!"); return false; }
                // uid and content are always sent, and mobile is added only when it is non-empty.
                Map<String,Object> arguments = new HashMap<>();
                arguments.put("uid", App.getUid()); //用户UID
                arguments.put("content", content); //反馈内容
                if(!StringUtils2.isEmpty(mobile)){
                    arguments.put("mobile", mobile); //联系手机
                }
                // Runs the request on this background thread and returns its outcome in a
                // JSONCallback. Boolean is passed as the data type, but only getSuccess and getMsg
                // are read.
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, Boolean.class).request(getResources(), R.string.api_suggest_url, arguments, SuggestAct.this);
                if(jsonCallback.getSuccess()){ //返回成功信息处理
                    return jsonCallback.getSuccess();
                }else{//返回错误消息处理
                    ToastUtil.show(jsonCallback.getMsg());
                    LogUtil.error(jsonCallback.getSuccess()+"/"+jsonCallback.getMsg());
                }
            }
            catch (Exception e) {
                LogUtil.error("异常:" + e.getMessage(), e);
            }
            // Reached when the network is down, the server reports failure or any exception is
            // thrown, so each of these ends as a false result.
            return false;
        }
    }
}
