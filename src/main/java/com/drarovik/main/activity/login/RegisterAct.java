/*
 * Drives one screen that either registers a new account or resets a password, chosen by the "type"
 * intent extra, which onCreate reads before listeners are bound. Text watchers re-check the phone,
 * code and both password fields on every edit to enable the SMS and submit buttons. Sending a code
 * schedules a one-second Timer task whose ticks pass through messageHandler to update the
 * countdown on the UI thread, while an AsyncTask posts the request. Submitting checks that the two
 * passwords match and that the phone still equals the one the code was sent to, then runs a second
 * AsyncTask; a blank result counts as success and closes the page.
 */
package com.drarovik.main.activity.login;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.EventMessage;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.UserInfo;
import com.drarovik.main.utils.MD5Utils;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 注册与重置密码界面
 * 
 */
public class RegisterAct extends BaseActivity {
	// 页面控件
	private ImageButton backButton;// 返回按钮
	private TextView titleView;
	// 注册模块：
	private ContainsEmojiEditText passwordInput;// 密码
	private ContainsEmojiEditText passwordConfirmInput;// 确认密码
	private ContainsEmojiEditText phoneInput;// 手机号
	private TextView sendSmsButton;// 获取验证码按钮
	private ContainsEmojiEditText smsCodeInput;// 短信验证码
	private TextView nextButton;// 下一步按钮
	/**
	 * Shown in place of sendSmsButton while a countdown runs; the two swap visibility on click and
	 * in messageHandler.
	 */
	private TextView countdownView;// 计时倒计时按钮
	private TextView versionView;// 版本号
	private LinearLayout yesLayout;


	// 页面资源：
	private Timer timer;// 计时器
	private CountdownTask countdownTask;// 计时器任务
	/**
	 * Holds "register" or "forgot"; it becomes null if the intent lacks the extra, and then none
	 * of the branches that compare it match.
	 */
	private String type = "";// 注册还是忘记密码
	/**
	 * Incremented on the Timer thread by CountdownTask, and read and reset on the UI thread by
	 * messageHandler; 60 ticks end a countdown.
	 */
	private int secondsElapsed = 0;// 已计时秒数
	/**
	 * Phone number captured untrimmed when a code is requested; submission sends this value and
	 * compares it with the current field.
	 */
	private String mobile = "";// 手机号
	private String password = "";// 登录密码
	private String smsCode = "";// 短信验证码
	private String userId = "";// 用户ID

	
	@Override
	protected int getContentView() {
		return R.layout.layout_register;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取上一页面传递参数：
		readIntentType();
		// Views must be found, and type read, before bindListeners, because it sets labels by type
		// and attaches listeners to the view fields.
		initViews();
		bindListeners();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.backButton);
		titleView = (TextView) findViewById(R.id.tv_top_name);
		
		yesLayout=(LinearLayout) findViewById(R.id.ll_yes);
		passwordInput = (ContainsEmojiEditText) findViewById(R.id.et_password);
		passwordConfirmInput = (ContainsEmojiEditText) findViewById(R.id.et_password_true);
		phoneInput = (ContainsEmojiEditText) findViewById(R.id.et_phone);
		sendSmsButton = (TextView) findViewById(R.id.get_sms_code_btn);
		// Stays disabled until the phone watcher sees a valid number.
		sendSmsButton.setEnabled(false);
		// 注册需要短信验证码
		smsCodeInput = (ContainsEmojiEditText) findViewById(R.id.login_message);
		nextButton = (TextView) findViewById(R.id.tv_next_step);
		// Stays disabled until the watchers see all four fields valid.
		nextButton.setEnabled(false);
		countdownView = (TextView) findViewById(R.id.login_time);
		versionView = (TextView) findViewById(R.id.tv_version);
		try {
			versionView.setText(this.getString(R.string.app_name) + " " + MD5Utils.getVersionName(this) + "版本");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if ("xhc".equals("jsxt")) {
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		// Passing true makes the timer thread a daemon, so it does not keep the process alive.
		timer = new Timer(true);// 构造计时器
		// Any other type, including null, leaves the layout's own labels and visibility in place.
		if ("register".equals(type)) {
			// 注册
			titleView.setText("注册");
			nextButton.setText("注 册");
			yesLayout.setVisibility(View.VISIBLE);
			passwordInput.setHint("请输入密码");
			passwordConfirmInput.setHint("请再次输入密码");
		} else if ("forgot".equals(type)) {
			// 重置密码
			titleView.setText("重置密码");
			nextButton.setText("提 交");
			passwordInput.setHint("请输入新密码");
			passwordConfirmInput.setHint("请再次输入新密码");
			yesLayout.setVisibility(View.INVISIBLE);
		}
		// 返回按钮
		backButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				finish();
			}
		});
		// 短信验证按钮：
		sendSmsButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				countdownView.setVisibility(View.VISIBLE);
				// Hiding the button keeps it from being tapped again until messageHandler brings
				// it back.
				sendSmsButton.setVisibility(View.GONE);
				// 启动计时器
				countdownTask = new CountdownTask();
				timer.schedule(countdownTask, 0, 1000);
				// 发送请求
				sendSmsCode();
			}
		});
		// 下一步：
		nextButton.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				// Mismatched passwords are checked first, then the phone; the request is sent only
				// if both checks pass.
				if(!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())){
					ToastUtil.highlight(passwordConfirmInput);
					ToastUtil.show("两次密码输入不一致！");
					return;
				};
				// mobile is set only when a code is sent, so if none was requested it is empty and
				// this toast shows for any entered number.
				if (!mobile.equals(phoneInput.getText().toString().trim())) {
					ToastUtil.show("与获取验证码手机号不一致！");
					return;
				};
				submitRegistration();
			}
		});
		// 手机号录入监控：
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Accepts exactly 11 digits starting with 13, 14, 15, 17, 18 or 19; for example
				// 13812345678 passes, while 16812345678 and 1381234567 fail.
				if (phoneInput.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}|19[0-9]{9}")) {
					sendSmsButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
					sendSmsButton.setTextColor(Color.parseColor("#ffffff"));
					sendSmsButton.setEnabled(true);
					// 重置密码 and 注册 时获取验证码
					countdownView.setBackgroundResource(R.drawable.login_label_bg_true_style);
					countdownView.setTextColor(Color.parseColor("#ffffff"));
					countdownView.setEnabled(true);
					
					// Submit needs all four: a code of at least 4 characters, a valid phone, and
					// both passwords of at least 4 characters. When the phone is invalid, the else
					// branch below disables submit regardless of the other fields.
					if (smsCodeInput.getText().toString().length() >= 4
							&& phoneInput.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}|19[0-9]{9}")
							&& passwordInput.getText().toString().length() >= 4
							&& passwordConfirmInput.getText().toString().length() >= 4) {
						nextButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
						nextButton.setTextColor(Color.parseColor("#ffffff"));
						nextButton.setEnabled(true);
					} else {
						nextButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
						nextButton.setTextColor(Color.parseColor("#efefef"));
						nextButton.setEnabled(false);
					}
				} else {
					sendSmsButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
					sendSmsButton.setTextColor(Color.parseColor("#efefef"));
					sendSmsButton.setEnabled(false);
					// 重置密码 and 注册 时获取验证码
					countdownView.setBackgroundResource(R.drawable.login_label_bg_false_style);
					countdownView.setTextColor(Color.parseColor("#efefef"));
					countdownView.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
					nextButton.setTextColor(Color.parseColor("#efefef"));
					nextButton.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The password, confirmation and code watchers repeat the same four-part check, so editing
		// any field re-evaluates the submit button.
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (smsCodeInput.getText().toString().length() >= 4
						&& phoneInput.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}|19[0-9]{9}")
						&& passwordInput.getText().toString().length() >= 4
						&& passwordConfirmInput.getText().toString().length() >= 4) {
					nextButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
					nextButton.setTextColor(Color.parseColor("#ffffff"));
					nextButton.setEnabled(true);
				} else {
					nextButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
					nextButton.setTextColor(Color.parseColor("#efefef"));
					nextButton.setEnabled(false);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordConfirmInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (smsCodeInput.getText().toString().length() >= 4
						&& phoneInput.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}|19[0-9]{9}")
						&& passwordInput.getText().toString().length() >= 4
						&& passwordConfirmInput.getText().toString().length() >= 4) {
					nextButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
					nextButton.setTextColor(Color.parseColor("#ffffff"));
					nextButton.setEnabled(true);
				} else {
					nextButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
					nextButton.setTextColor(Color.parseColor("#efefef"));
					nextButton.setEnabled(false);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 验证码录入监控：
		smsCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (smsCodeInput.getText().toString().length() >= 4
						&& phoneInput.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}|19[0-9]{9}")
						&& passwordInput.getText().toString().length() >= 4
						&& passwordConfirmInput.getText().toString().length() >= 4) {
					nextButton.setBackgroundResource(R.drawable.login_label_bg_true_style);
					nextButton.setTextColor(Color.parseColor("#ffffff"));
					nextButton.setEnabled(true);
				} else {
					nextButton.setBackgroundResource(R.drawable.login_label_bg_false_style);
					nextButton.setTextColor(Color.parseColor("#efefef"));
					nextButton.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 读取上一页面Intent
	 */
	private void readIntentType() {
		// getStringExtra returns null when the extra is missing; every comparison uses
		// "register".equals(type), which tolerates null.
		type = this.getIntent().getStringExtra("type");
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode() {
		// Captured on the UI thread before the background task reads it.
		mobile = phoneInput.getText().toString();
		final App app = (App) getApplicationContext();
		new AsyncTask<String, Object, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					if (!app.isNetworkAvailable()) {
						Log.e("redisterActivity", "网络不可用!");
						result = getResources().getText(R.string.login_fail_net).toString();
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("mobile", mobile);
						if ("register".equals(type)) {
							// The server tells the purposes apart by state: 1 for register and 2
							// for reset. For any other type no state is sent.
							map.put("state", "1");
						} else if ("forgot".equals(type)) {
							map.put("state", "2");
						}
						String reply = APIUtils.request(getResources(), R.string.api_user_code_sms_url, map);
						JSONObject jsonObject = new JSONObject(reply);
						// A reply carrying "msg" counts as a failure: message 3 stops the
						// countdown so the button reappears, and the text is shown as a toast.
						if (jsonObject.has("msg")) {
							messageHandler.sendEmptyMessage(3);
							result = jsonObject.getString("msg").toString();
						} else {
							Log.e("redisterActivity", "======成功获取验证码result" + reply);
							// null signals success, so showResult shows nothing.
							result = null;
						}
					}
				} catch (Exception ex) {
					Log.e("redisterActivity", "获取验证码异常:" + ex.getMessage(), ex);
					// The exception message becomes the toast text; if it is null or blank,
					// nothing is shown.
					result = ex.getMessage();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				showResult(result);
			}

			protected void showResult(String result) {
				if (StringUtils.isNotBlank(result)) {
					ToastUtil.show(result);
					Log.e("redisterActivity", "---------result=" + result);
				} else {
					Log.e("redisterActivity", "---------result=返回正确");
				}
			}
		}.execute();
	}

	/**
	 * 提交注册
	 */
	private void submitRegistration() {
		// Read on the UI thread; the username sent is mobile from the earlier SMS request, not the
		// current field.
		password = passwordInput.getText().toString();
		smsCode = smsCodeInput.getText().toString();
		final App app = (App) getApplicationContext();
		new AsyncTask<String, Object, String>() {
			@Override
			protected String doInBackground(String... params) {
				String error = ""; // 错误消息
				try {
					if (!app.isNetworkAvailable()) {
						Log.e("redisterActivity", "网络不可用!");
						error = getResources().getText(R.string.login_fail_net).toString();
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", mobile);
						map.put("password", password);
						map.put("sms", smsCode);
						// terminal is sent as the integer 1, not a string.
						map.put("terminal", 1);
						if ("register".equals(type)) {
							// 注册
							JSONCallback<UserInfo> jsonCallback = new APIUtils.RequestBuilder<UserInfo>(null, UserInfo.class).request(getResources(),
									R.string.api_user_register_url, map, RegisterAct.this);
							// On success the new user's ID is kept and null tells onSubmitResult
							// it worked.
							if (jsonCallback.getSuccess()) {
								UserInfo userInfo = jsonCallback.getData();
								userId = userInfo.getUserID();
								return null;
							} else {
								Log.e("redisterActivity", jsonCallback.getSuccess() + "/" + jsonCallback.getMsg());
								return jsonCallback.getMsg();
							}
						} else if ("forgot".equals(type)) {
							// 重置密码
							JSONCallback<String> jsonCallback = new APIUtils.RequestBuilder<String>(null, String.class).request(getResources(),
									R.string.api_user_change_pwd, map, RegisterAct.this);
							// No server message is used for a reset, so any failure shows a fixed
							// text.
							return jsonCallback.getSuccess() ? null : "修改密码失败";
						}
					}
				} catch (Exception ex) {
					Log.e("redisterActivity", "失败:" + ex.getMessage(), ex);
					error = ex.getMessage();
				}
				// Reached on network failure, on an exception, or when type is neither register
				// nor forgot; in the last case error is still empty, which onSubmitResult treats
				// as success.
				return error;
			}

			@Override
			protected void onPostExecute(String result) {
				onSubmitResult(result);
			}

			protected void onSubmitResult(String errorMsg) {
				if (StringUtils.isNotBlank(errorMsg)) {
					ToastUtil.show(errorMsg);
				} else {
					// After registering, the phone and password are posted on the default EventBus
					// as a logged-in event; a reset posts nothing.
					if ("register".equals(type)) {
						EventMessage event = new EventMessage();
						event.loggedIn = true;
						event.userName = mobile;
						event.pwd = password;
						org.greenrobot.eventbus.EventBus.getDefault().post(event);
					}
					gotoMainPage();
				}
			}
		}.execute();
	}

	/**
	 * 前往主页面
	 */
	private void gotoMainPage() {
		Log.d("redisterActivity", "跳转到主界面...");
		// Only closes this screen, returning to whatever started it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 倒计时任务
	 * 
	 */
	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			// Runs once per second, with the first tick at delay 0: tick 1 shows 59秒, tick 59
			// shows 1秒, and tick 60 sends message 2 to end the countdown.
			secondsElapsed++;
			Message message = new Message();
			if (secondsElapsed < 60) {
				message.what = 1;
			} else {
				message.what = 2;
			}
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * 处理倒计时
	 */
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field on the UI thread, so messages are handled there, where views may
			// be touched. what 1 updates the label, 2 ends an expired countdown, and 3 ends it
			// early after a server message.
			switch (msg.what) {
			case 1:
				// For example, when secondsElapsed is 10 the label shows 50秒.
				countdownView.setText((60 - secondsElapsed) + "秒");
				break;
			case 2:
				// Both end cases reset the label, swap the button back, cancel the task and zero
				// the counter, so the next send starts a full 60-second run; they differ only in
				// the button text.
				countdownView.setText("59秒");
				countdownView.setVisibility(View.GONE);
				sendSmsButton.setVisibility(View.VISIBLE);
				sendSmsButton.setText("再次发送");
				countdownTask.cancel();
				secondsElapsed = 0;
				break;
			case 3:
				countdownView.setText("59秒");
				countdownView.setVisibility(View.GONE);
				sendSmsButton.setVisibility(View.VISIBLE);
				sendSmsButton.setText("重新发送");
				countdownTask.cancel();
				secondsElapsed = 0;
				break;
			}
			super.handleMessage(msg);
		}
	};

}
