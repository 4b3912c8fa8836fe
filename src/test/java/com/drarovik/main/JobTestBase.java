package com.drarovik.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BackendServer;

/**
 * Shared steps of the job tests: the backend stand-in runs in-process, AsyncTasks run their
 * background part at once and the main looper is run until the app is quiet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** ConfigStore keeps the preferences of the first test's application: each test starts from its own. */
	@Before
	public void freshConfigStore() throws Exception {
		java.lang.reflect.Field instance = com.drarovik.main.utils.ConfigStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until nothing more is posted (other threads get a moment too). */
	public static void settle() {
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity that {@code from} started last, with the Intent it passed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A user with this phone on the server (password "secret1"), logged in as LoginAct saves it; returns the uid. */
	public static String login(String phone) {
		com.google.gson.JsonObject user = server.user(phone);
		if (user == null) {
			user = new com.google.gson.JsonObject();
			user.addProperty("UserID", "9" + phone.substring(phone.length() - 6));
			user.addProperty("UserName", phone);
			user.addProperty("password", "secret1");
			user.addProperty("NickName", "");
			user.addProperty("UserPic", "");
			user.addProperty("openid", "");
			server.store("users").add(user);
		}
		String uid = user.get("UserID").getAsString();
		com.drarovik.main.app.App.saveUserInfo("jg01", uid, phone, "secret1", "", "");
		return uid;
	}

	public static void click(View view) {
		view.performClick();
		settle();
	}

	/** The texts of the shown TextViews under {@code root}, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
