package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensScratchTest extends JobTestBase {
	@Test
	public void registerThenLogin() throws Exception {
		ActivityController<LoginAct> lc = Robolectric.buildActivity(LoginAct.class, new Intent()).setup();
		LoginAct login = lc.get();
		settle();
		click(login.findViewById(R.id.tv_register));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals("register", next.getStringExtra("type"));
		Activity reg = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		settle();
		String phone = "13800000001";
		((EditText) reg.findViewById(R.id.et_phone)).setText(phone);
		click(reg.findViewById(R.id.get_sms_code_btn));
		String code = server.lastSmsCode(phone);
		System.out.println("code=" + code);
		((EditText) reg.findViewById(R.id.et_password)).setText("secret1");
		((EditText) reg.findViewById(R.id.et_password_true)).setText("secret1");
		((EditText) reg.findViewById(R.id.login_message)).setText(code);
		click(reg.findViewById(R.id.tv_next_step));
		settle();
		System.out.println("uid=" + App.getUid() + " name=" + App.getUserName() + " loginFinishing=" + login.isFinishing());
		assertFalse(App.getUid().isEmpty());
		assertTrue(login.isFinishing());
	}

	@Test
	public void badLoginShowsMsg() throws Exception {
		LoginAct login = open(LoginAct.class, new Intent());
		((EditText) login.findViewById(R.id.et_phone)).setText("13900000009");
		((EditText) login.findViewById(R.id.et_password)).setText("nope");
		click(login.findViewById(R.id.tv_login));
		System.out.println("toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
