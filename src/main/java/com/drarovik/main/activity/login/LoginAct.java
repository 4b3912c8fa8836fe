/*
 * Login screen that checks that phone and password are filled, posts them to the login API on a
 * background AsyncTask, and stores the returned user info through App.saveUserInfo. On success it
 * broadcasts an EventMessage over EventBus and closes. It also starts registration and WeChat
 * authorization, and listens on EventBus for logins finished elsewhere. An event carrying a
 * password, as after registration, fills the fields and logs in again; any other logged-in event
 * just closes the screen. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.drarovik.main.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.EventMessage;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.LoginResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class LoginAct extends BaseActivity {
	private ImageButton backButton;// 返回按钮
	private ContainsEmojiEditText phoneInput;// 手机号
	private ContainsEmojiEditText passwordInput;// 密码
	private TextView loginButton;// 登录按钮
	private TextView registerButton;// 注册
	private TextView wxLoginButton;// 微信登录

	/**
	 * Copies of the input text taken in login, read later by the background task and by
	 * onPostExecute.
	 */
	private String phone = "";
	private String password = "";

	@Override
	protected int getContentView() {
		return R.layout.layout_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 注册成功（带密码）后自动登录；其他登录方式（微信）成功后关闭本页
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginEvent(EventMessage event) {
		// Events that keep the default loggedIn value of false are ignored.
		if (!event.loggedIn) {
			return;
		}
		// This screen's own success event is also delivered here, because it is posted on the main
		// thread while the screen is still registered; that event carries the default empty pwd.
		if (!StringUtils2.isEmpty(event.pwd)) {
			phoneInput.setText(event.userName);
			passwordInput.setText(event.pwd);
			login();
		} else {
			finish();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.backButton);
		phoneInput = (ContainsEmojiEditText) findViewById(R.id.et_phone);
		passwordInput = (ContainsEmojiEditText) findViewById(R.id.et_password);
		loginButton = (TextView) findViewById(R.id.tv_login);
		registerButton = (TextView) findViewById(R.id.tv_register);
		wxLoginButton = (TextView) findViewById(R.id.tv_wx_login);
		backButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				finish();
			}
		});
		loginButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				login();
			}
		});
		registerButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				Intent intent = new Intent(LoginAct.this, RegisterAct.class);
				intent.putExtra("type", "register");
				startActivity(intent);
			}
		});
		wxLoginButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				if (!App.wxApi.isWXAppInstalled()) {
					ToastUtil.show("您还没有安装微信");
					return;
				}
				// 微信授权结果回到 wxapi.WXEntryActivity
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_login";
				App.wxApi.sendReq(req);
			}
		});
	}

	/**
	 * 手机号密码登录
	 */
	private void login() {
		// Only the phone is trimmed; the password is sent exactly as typed.
		phone = phoneInput.getText().toString().trim();
		password = passwordInput.getText().toString();
		if (StringUtils2.isEmpty(phone) || StringUtils2.isEmpty(password)) {
			ToastUtil.show("请输入手机号和密码");
			return;
		}
		// The dialog opened here is dismissed only in onPostExecute, which runs on every outcome
		// of the task.
		LoadingDialogUtil.getInstance().show(this, "正在登录中...");
		final App app = (App) getApplicationContext();
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// The task returns a message string on failure and null on success;
					// onPostExecute tells them apart with isNotBlank.
					if (!app.isNetworkAvailable()) {
						return getResources().getText(R.string.login_fail_net).toString();
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("username", phone);
					map.put("password", password);
					// terminal is sent as the number 1 and becomes "1" in the signed form.
					map.put("terminal", 1);
					JSONCallback<LoginResult> callback = new APIUtils.RequestBuilder<LoginResult>(null, LoginResult.class)
							.request(getResources(), R.string.api_login_url, map, LoginAct.this);
					// Success needs both the success flag and a non-null data object; a success
					// reply without data falls through to the message branch.
					if (callback.getSuccess() && callback.getData() != null) {
						LoginResult loginResult = callback.getData();
						App.saveUserInfo(loginResult.getAgencyId(), loginResult.getRandUserId(), phone, password, loginResult.getUserpic(), loginResult.getNickName());
						return null;
					}
					// A blank server msg is replaced by the generic failure text.
					return StringUtils.defaultIfBlank(callback.getMsg(), "登录失败");
				} catch (Exception e) {
					LogUtil.error("登录异常:" + e.getMessage(), e);
					return StringUtils.defaultIfBlank(e.getMessage(), "登录失败");
				}
			}

			@Override
			protected void onPostExecute(String result) {
				LoadingDialogUtil.getInstance().dismiss();
				if (StringUtils.isNotBlank(result)) {
					ToastUtil.show(result);
				} else {
					// 登录成功事件（我的页面刷新名字）
					EventMessage event = new EventMessage();
					event.loggedIn = true;
					// The event carries the phone but leaves pwd at its default.
					event.userName = phone;
					EventBus.getDefault().post(event);
					finish();
				}
			}
		}.execute();
	}
}
