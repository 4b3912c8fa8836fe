package com.drarovik.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.ConfirmOrderAct;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Shared steps of the job tests: the backend stand-in runs in-process, AsyncTasks run their
 * background part at once and the main looper is run until the app is quiet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/**
	 * One server per test class, and its stores outlive each test. Tests use distinct phones and
	 * undo what they change in the seed.
	 */
	protected static BackendServer server;

	/** The main tabs of a test, opened by the first {@link #tab(int)}. */
	protected MainTabAct main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@Before
	public void runTasksInline() {
		// AsyncTasks run their background part synchronously on the calling thread. This is set
		// before every test because tests may swap the executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** ConfigStore keeps the preferences of the first test's application: each test starts from its own. */
	@Before
	public void freshConfigStore() throws Exception {
		// The field name must match ConfigStore's singleton field. Clearing it makes the next
		// getInstance build the store from this test's application.
		java.lang.reflect.Field instance = com.drarovik.main.utils.ConfigStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Takes every window down: timers that screens leave running (the SMS countdown, the exam
	 * clock) then change detached views only, and lay nothing out while the next test starts.
	 */
	@After
	public void closeWindows() {
		// Closing the windows first detaches the views; idling then runs what the removal posted.
		android.view.WindowManagerGlobal.getInstance().closeAll(null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until nothing more is posted (other threads get a moment too). */
	public static void settle() {
		// Counts consecutive idle checks; any busy round sets it back to 0.
		int quiet = 0;
		// Stops after 3 quiet rounds in a row, or after 500 rounds of at least 10 ms (about 5 s).
		// A single idle check could miss work that another thread posts a moment later.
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
		// setup() takes the activity through create, start, resume and visible before its posted
		// work is settled.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity that {@code from} started last, with the Intent it passed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// The shadow hands each started Intent out once, so each started activity can be followed
		// only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			// The started Intent must name its component class.
			return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A user with this phone on the server (password "secret1"), logged in as LoginAct saves it; returns the uid. */
	public static String login(String phone) {
		com.google.gson.JsonObject user = server.user(phone);
		// A user already on the server is reused, so one phone keeps one record across the tests
		// of a class.
		if (user == null) {
			user = new com.google.gson.JsonObject();
			// The uid is "9" plus the phone's last six digits, e.g. 13800000901 gives 9000901.
			// Phones that share their last six digits share a uid.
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

	/** Taps item {@code position} of a list on its shown row (the adapter's view for it if none is shown). */
	public static void pick(AdapterView<?> list, int position) {
		// Child indexes count from the first visible row. A row scrolled off screen gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The position is passed as the item id as well.
		list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Shows tab {@code index} of the main tabs (opened first if need be); returns the tab's content. */
	public View tab(int index) {
		// One main screen is reused within a test until fromTab clears it.
		if (main == null) {
			main = open(MainTabAct.class, new Intent());
		}
		click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
		return main.findViewById(R.id.realtabcontent);
	}

	/** Opens fresh main tabs on tab {@code index}, taps {@code entry} there (a list: its first item), opens what it starts. */
	public <T extends Activity> T fromTab(int index, int entry) {
		// Fresh main tabs, so follow(main) sees only what this tap starts.
		main = null;
		View view = tab(index).findViewById(entry);
		if (view instanceof AdapterView) {
			pick((AdapterView<?>) view, 0);
		} else {
			click(view);
		}
		return follow(main);
	}

	/** The home tab's class {@code position}, bought at once (立即购买): the confirm screen. */
	public ConfirmOrderAct buyNow(int position) {
		pick((AdapterView<?>) tab(0).findViewById(R.id.gridView), position);
		Activity details = follow(main);
		click(details.findViewById(R.id.ll_yes_order));
		return follow(details);
	}

	/** Fills in the contact fields and pays; waits for the answer's toast. */
	public static void pay(ConfirmOrderAct confirm, String name, String phone) {
		((TextView) confirm.findViewById(R.id.tv_name)).setText(name);
		((TextView) confirm.findViewById(R.id.tv_phone)).setText(phone);
		// Clearing toasts first means the wait below ends only on the answer's toast. It gives up
		// after 20 settles.
		ShadowToast.reset();
		click(confirm.findViewById(R.id.tv_add_order));
		for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
			settle();
		}
	}

	/** The view of page {@code index} of a pager of fragments. */
	public static View page(android.support.v4.view.ViewPager pager, int index) {
		return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	/** The class of the activity {@code from} started last, null if none. */
	public static String started(Activity from) {
		// Like follow(), this consumes the started Intent.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Clicks {@code view} and returns the class of the activity {@code from} started. */
	public static String started(Activity from, View view) {
		click(view);
		return started(from);
	}

	/** Clicks {@code view} and returns the Intent {@code from} started. */
	public static Intent startedIntent(Activity from, View view) {
		click(view);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The latest toast, once the app is quiet. */
	public static String toast() {
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the looper until {@code done} holds (the app's own threads report back through it); asks nothing more after. */
	public static void await(BooleanSupplier done) {
		// Up to 300 settles, each lasting at least 30 ms, before the test fails.
		for (int i = 0; i < 300; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			settle();
		}
		fail("timed out");
	}

	/** Sets the active network (null: none); returns the one there was. */
	public static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// Null makes getActiveNetworkInfo return null, which the app reads as offline.
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** The server entries of {@code store} with the given key/value pairs. */
	public static List<JsonObject> entries(String store, String... keyValues) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : server.store(store)) {
			JsonObject o = e.getAsJsonObject();
			boolean match = true;
			// keyValues must come in key/value pairs; an odd count throws. No pairs match every
			// entry. Values compare as strings, so a stored 60 matches "60".
			for (int i = 0; i < keyValues.length; i += 2) {
				match &= o.has(keyValues[i]) && keyValues[i + 1].equals(o.get(keyValues[i]).getAsString());
			}
			if (match) {
				out.add(o);
			}
		}
		return out;
	}

	/** The first of {@link #entries}, null if none. */
	public static JsonObject find(String store, String... keyValues) {
		List<JsonObject> found = entries(store, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The text of the TextView {@code id} of {@code activity}. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown TextView under {@code root} with this text, null if none. */
	public static View withText(View root, String text) {
		// Views that are not VISIBLE hide their whole subtree. The first match in depth-first
		// order wins.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares styled text too, not only plain String instances.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown texts of {@code activity}'s screen. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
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
		// Empty TextViews are left out of the list.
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
