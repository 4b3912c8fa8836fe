/*
 * Robolectric tests that drive the account screens through their views: each test opens
 * activities, types into fields, clicks, and checks what the screens, toasts, App's stored uid and
 * the server helper's user records show afterward. The @Before method presets two ConfigStore
 * values for every test and the @After method resets WXStandIn, so answers set for the WeChat
 * login do not carry into the next test. meTab stores the activity it builds in main, which
 * cropPicked and several follow calls then read.
 */
package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.activity.login.BindPhone2Act;
import com.drarovik.main.activity.login.BindPhoneAct;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.activity.login.RegisterAct;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.ClipHeadAct;
import com.drarovik.main.me.HeadImgMagnifyAct;
import com.drarovik.main.me.SettingAct;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: register, log in and out, WeChat login, password reset, nickname and avatar. */
public class AccountJobsTest extends JobTestBase {

	/**
	 * Kept from meTab so a test can drive MainTabAct's lifecycle later, as logInAndLogOut does
	 * with restart and destroy.
	 */
	private ActivityController<MainTabAct> mainCtl;

	@Before
	public void pickExam() {
		// Runs before every test, so each screen starts from the same stored exam type and id.
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtthetype", "初级会计");
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
	}

	@After
	public void noWeChat() {
		WXStandIn.reset();
	}

	/**
	 * setText runs the field's text watchers, which is how registerInputChecks sees the buttons
	 * turn on and off.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The Me tab of a fresh MainTabAct. */
	private View meTab() {
		// Builds a new MainTabAct on each call and replaces main with it, so cropPicked and
		// follow(main) work on this instance.
		mainCtl = Robolectric.buildActivity(MainTabAct.class, new Intent()).setup();
		settle();
		main = mainCtl.get();
		return tab(3);
	}

	/** Logs in on LoginAct; true if the screen closed (logged in). */
	private static boolean logIn(String phone, String password) {
		LoginAct login = open(LoginAct.class, new Intent());
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login.findViewById(R.id.tv_login));
		// False means the login screen stayed open, as it does when the password is refused;
		// callers check the toast themselves.
		return login.isFinishing();
	}

	@Test
	public void registerWithSmsCode() {
		LoginAct login = open(LoginAct.class, new Intent());
		click(login.findViewById(R.id.tv_register));
		RegisterAct reg = follow(login);
		assertEquals("注册", text(reg, R.id.tv_top_name));
		String phone = "13700000701";
		type(reg, R.id.et_phone, phone);
		click(reg.findViewById(R.id.get_sms_code_btn));
		// After sending, the button hides and a countdown of digits followed by 秒 takes its place.
		assertEquals(View.GONE, reg.findViewById(R.id.get_sms_code_btn).getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.login_time).getVisibility());
		assertTrue(text(reg, R.id.login_time).matches("\\d+秒"));
		// The code is read from the server helper; null would mean no SMS request reached it for
		// this number.
		String code = server.lastSmsCode(phone);
		assertNotNull(code);
		type(reg, R.id.login_message, code);
		type(reg, R.id.et_password, "secret7");
		type(reg, R.id.et_password_true, "secret7");
		click(reg.findViewById(R.id.tv_next_step));
		assertTrue(reg.isFinishing());
		JsonObject user = server.user(phone);
		// The server's record must hold the password exactly as typed.
		assertEquals("secret7", user.get("password").getAsString());
		// LoginAct logs the new account in and closes
		assertEquals(user.get("UserID").getAsString(), App.getUid());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerInputChecks() {
		RegisterAct reg = open(RegisterAct.class, new Intent().putExtra("type", "register"));
		View send = reg.findViewById(R.id.get_sms_code_btn);
		View next = reg.findViewById(R.id.tv_next_step);
		// With an empty phone and with the first 11-digit number the send button stays off; only
		// the second number turns it on.
		assertFalse(send.isEnabled());
		type(reg, R.id.et_phone, "12345678901");
		assertFalse(send.isEnabled());
		type(reg, R.id.et_phone, "13700000702");
		assertTrue(send.isEnabled());
		click(send);
		type(reg, R.id.et_password, "secret7");
		type(reg, R.id.et_password_true, "secret8");
		// Mismatched passwords do not block the next button; it turns on once the code is filled
		// in, and the mismatch is reported only on click.
		assertFalse(next.isEnabled());
		type(reg, R.id.login_message, server.lastSmsCode("13700000702"));
		assertTrue(next.isEnabled());
		click(next);
		assertEquals("两次密码输入不一致！", toast());
		type(reg, R.id.et_password_true, "secret7");
		// Changing the phone after the code was sent is refused on submit.
		type(reg, R.id.et_phone, "13700000703");
		click(next);
		assertEquals("与获取验证码手机号不一致！", toast());
		type(reg, R.id.et_phone, "13700000702");
		type(reg, R.id.login_message, "0000000");
		click(next);
		assertEquals("验证码错误", toast());
		// None of the refused submits created an account on the server.
		assertNull(server.user("13700000702"));
		// a reset code for an unknown number: the server's message, the countdown stops
		RegisterAct reset = open(RegisterAct.class, new Intent().putExtra("type", "forgot"));
		type(reset, R.id.et_phone, "13700000704");
		click(reset.findViewById(R.id.get_sms_code_btn));
		assertEquals("该手机号未注册", toast());
		// A failed request for a number the server does not know shows the server's message and
		// restores the send button at once.
		assertEquals("重新发送", text(reset, R.id.get_sms_code_btn));
		assertEquals(View.VISIBLE, reset.findViewById(R.id.get_sms_code_btn).getVisibility());
	}

	@Test
	public void logInAndLogOut() {
		String uid = login("13700000711");
		// Blanking the saved user info makes the app act logged out while the account still exists
		// on the server.
		App.saveUserInfo("", "", "", "", "", "");
		View me = meTab();
		assertTrue(texts(me).contains("未登录"));
		// While logged out, this button opens LoginAct.
		click(me.findViewById(R.id.tv_log_out));
		LoginAct login = follow(main);
		type(login, R.id.et_phone, "13700000711");
		type(login, R.id.et_password, "wrong77");
		click(login.findViewById(R.id.tv_login));
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		type(login, R.id.et_password, "secret1");
		click(login.findViewById(R.id.tv_login));
		assertTrue(login.isFinishing());
		assertEquals(uid, App.getUid());
		List<String> shown = texts(me);
		assertTrue(shown.toString(), shown.contains("13700000711"));
		assertTrue(shown.toString(), shown.contains("退出登录"));
		// While logged in, the same button logs out, so the uid is empty and LoginAct is started.
		assertEquals(LoginAct.class.getName(), started(main, me.findViewById(R.id.tv_log_out)));
		assertEquals("", App.getUid());
		// back from LoginAct to the Me tab
		mainCtl.pause().stop().restart().start().resume();
		settle();
		shown = texts(me);
		assertTrue(shown.toString(), shown.contains("未登录"));
		assertTrue(shown.toString(), shown.contains("登 录"));
		// the Me tab leaves the event bus with its screen
		Object meTab = main.getSupportFragmentManager().findFragmentByTag(((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// The fragment is found by the TabHost's current tab tag and must be on the EventBus while
		// the activity lives and off it after destroy.
		assertTrue(EventBus.getDefault().isRegistered(meTab));
		mainCtl.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(meTab));
	}

	@Test
	public void weChatLoginBindPhoneSetPassword() {
		// A null answer makes WXEntryActivity show the cancel toast and close without going on.
		WXStandIn.answerAuthWith(null);
		LoginAct login = open(LoginAct.class, new Intent());
		click(login.findViewById(R.id.tv_wx_login));
		WXEntryActivity entry = follow(login);
		assertEquals("发送取消", toast());
		assertTrue(entry.isFinishing());
		WXStandIn.answerAuthWith("wxcode-0721");
		click(login.findViewById(R.id.tv_wx_login));
		entry = follow(login);
		BindPhoneAct bind = follow(entry);
		// With a code the entry screen opens BindPhoneAct with a non-empty openid extra.
		String openid = bind.getIntent().getStringExtra("openid");
		assertFalse(openid.isEmpty());
		type(bind, R.id.et_phone, "13700000721");
		click(bind.findViewById(R.id.get_sms_code_btn));
		type(bind, R.id.login_message, server.lastSmsCode("13700000721"));
		click(bind.findViewById(R.id.tv_next_step));
		// Binding the phone also closes the login screen before the password step.
		assertTrue(login.isFinishing());
		BindPhone2Act setPassword = follow(bind);
		type(setPassword, R.id.et_password, "secret21");
		click(setPassword.findViewById(R.id.tv_next_step));
		MainTabAct main = follow(setPassword);
		JsonObject user = server.user("13700000721");
		// The server record links the openid to the phone and holds the password set on
		// BindPhone2Act.
		assertEquals(openid, user.get("openid").getAsString());
		assertEquals("secret21", user.get("password").getAsString());
		assertEquals(user.get("UserID").getAsString(), App.getUid());
		assertNotNull(main);
		// the bound account signs in straight away next time
		App.saveUserInfo("", "", "", "", "", "");
		login = open(LoginAct.class, new Intent());
		click(login.findViewById(R.id.tv_wx_login));
		entry = follow(login);
		// With the openid already bound, the entry screen goes straight to MainTabAct and logs the
		// user in.
		assertEquals(MainTabAct.class.getName(), started(entry));
		assertEquals(user.get("UserID").getAsString(), App.getUid());
	}

	@Test
	public void resetPasswordFromSettings() {
		login("13700000731");
		View me = meTab();
		click(me.findViewById(R.id.bt_setting));
		SettingAct setting = follow(main);
		click(setting.findViewById(R.id.ll_modify));
		RegisterAct reset = follow(setting);
		// The reset screen is RegisterAct, shown with the reset title.
		assertEquals("重置密码", text(reset, R.id.tv_top_name));
		type(reset, R.id.et_phone, "13700000731");
		click(reset.findViewById(R.id.get_sms_code_btn));
		type(reset, R.id.login_message, server.lastSmsCode("13700000731"));
		type(reset, R.id.et_password, "newpass7");
		type(reset, R.id.et_password_true, "newpass7");
		click(reset.findViewById(R.id.tv_next_step));
		assertTrue(reset.isFinishing());
		// After the reset, the password this account was given by login() is refused and only the
		// new one logs in.
		assertFalse(logIn("13700000731", "secret1"));
		assertEquals("用户名或密码错误", toast());
		assertTrue(logIn("13700000731", "newpass7"));
	}

	@Test
	public void editNicknameAndAvatar() throws Exception {
		login("13700000741");
		JsonObject user = server.user("13700000741");
		// Storage permissions are granted before the Me tab is built, so the avatar flow can read
		// and write files.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		View me = meTab();
		// nickname
		click(me.findViewById(R.id.tv_name));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText("小林");
		// Confirming the dialog must update both the Me tab and the server's NickName field.
		click(dialog.findViewById(R.id.tv_call));
		assertTrue(texts(me).contains("小林"));
		assertEquals("小林", user.get("NickName").getAsString());
		// avatar: a picture that cannot be read, nothing to turn or save
		ClipHeadAct clip = cropPicked(new File(main.getCacheDir(), "gone.png"));
		// With an unreadable file, turning and saving still work as clicks and the crop screen
		// closes with RESULT_CANCELED.
		click(clip.findViewById(R.id.imageView_ref));
		click(clip.findViewById(R.id.save));
		assertTrue(clip.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
		// pick from the album, turn it twice (upside down), crop, upload
		File png = new File(main.getCacheDir(), "picked.png");
		// A 40x30 solid PNG written to the cache directory serves as the album pick.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		clip = cropPicked(png);
		ImageView shown = (ImageView) ((ViewGroup) clip.findViewById(R.id.id_clipImageLayout)).getChildAt(0);
		click(clip.findViewById(R.id.imageView_ref));
		click(clip.findViewById(R.id.imageView_ref));
		Bitmap turned = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// After two turns the bitmap is back to 40 wide and 30 high, so the turns together kept
		// the orientation of its sides.
		assertEquals(40, turned.getWidth());
		assertEquals(30, turned.getHeight());
		click(clip.findViewById(R.id.save));
		// The crop screen's result is handed to main by hand, then settle lets the upload finish.
		shadowOf(main).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		settle();
		String pic = user.get("UserPic").getAsString();
		assertFalse(pic.isEmpty());
		// The uploaded URL is also stored in ConfigStore under the userpic key.
		assertEquals(pic, ConfigStore.getInstance(main).getString("com.drarovik.main.jsxtuserpic"));
		byte[] head = new byte[4];
		new URL(pic).openStream().read(head);
		// The file read back from the URL must start with the PNG header bytes, showing the
		// cropped image was uploaded as PNG.
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
		// the enlarged avatar
		Intent magnify = startedIntent(main, me.findViewById(R.id.iv_head));
		assertEquals(HeadImgMagnifyAct.class.getName(), magnify.getComponent().getClassName());
		assertEquals(pic, magnify.getStringExtra("headUrl"));
		assertNotNull(open(HeadImgMagnifyAct.class, magnify));
	}

	/** The avatar picked from the album as {@code file}: the crop screen the Me tab opens. */
	private ClipHeadAct cropPicked(File file) {
		// Needs main set by meTab first. The avatar click opens a choice dialog; item 0 must start
		// an ACTION_GET_CONTENT intent, which the test answers with the file's URI before taking
		// the crop screen main starts.
		click(main.findViewById(R.id.iv_head));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
		return follow(main);
	}
}
