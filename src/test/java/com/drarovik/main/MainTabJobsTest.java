/*
 * Robolectric tests drive the four main tabs of the inherited main activity. They check which
 * courses each tab lists for the stored exam, which screen each tap opens before and after login,
 * and how a tab leaves and rejoins the EventBus as tabs are switched. Every test starts from the
 * exam written by pickExam, so the expected course names follow from that exam until a test
 * changes it through the header picker. Permission prompts are answered through allow, which
 * replays a granted result to the main activity. callHotline clears the static
 * App.showOrderAndService flag and sets it back to true in a finally block, so later tests see it
 * on.
 */
package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarovik.main.activity.AuditionDetailsAct;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.activity.login.StartActivity;
import com.drarovik.main.app.App;
import com.drarovik.main.course.CourseShiftAct;
import com.drarovik.main.course.CourseTacanAct;
import com.drarovik.main.course.DownloadAct;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.AboutUsAct;
import com.drarovik.main.me.MeCourseAct;
import com.drarovik.main.me.MeNotesAct;
import com.drarovik.main.me.MsglistAct;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.me.QuestionRecordAct;
import com.drarovik.main.me.SettingAct;
import com.drarovik.main.me.SuggestAct;
import com.drarovik.main.me.UserCenterCustomerAct;
import com.drarovik.main.question.ChapterPracticeAct;
import com.drarovik.main.question.MeChapterPracticeAct;
import com.drarovik.main.question.MyCollectionAct;
import com.drarovik.main.question.OfflineAct;
import com.drarovik.main.question.ProblemRecordAct;
import com.drarovik.main.question.SimulationAct;
import com.drarovik.main.utils.ConfigStore;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * main and helpers such as tab, texts, pick, started, follow, click and login are neither declared
 * nor statically imported here, so they come from JobTestBase.
 */
public class MainTabJobsTest extends JobTestBase {

	/** The exam picked at first start, stored as ExamAdapter stores it. */
	@Before
	public void pickExam() {
		// The exam name and id are saved before any tab is opened, so each tab's first load lists
		// that exam's courses.
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtthetype", "初级会计");
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
		// The guide flag's key includes the app's current guide version, so the stored key changes
		// whenever getGuideVersion returns a different value.
		RuntimeEnvironment.getApplication().getSharedPreferences("guidefile", 0).edit().putBoolean("isfirst_" + ((App) RuntimeEnvironment.getApplication()).getGuideVersion(), true).apply();
	}

	@Test
	public void browseHomeTab() {
		View home = tab(0);
		List<String> shown = texts(home);
		// The tab must head with the stored exam's name and list its courses, while a course
		// belonging to another exam must be absent.
		assertTrue(shown.toString(), shown.contains("初级会计"));
		assertTrue(shown.toString(), shown.contains("初级会计实务精讲班"));
		assertTrue(shown.toString(), shown.contains("经济法基础"));
		assertFalse(shown.toString(), shown.contains("施工管理精讲班"));
		AdapterView<?> classes = (AdapterView<?>) home.findViewById(R.id.gridView);
		AdapterView<?> free = (AdapterView<?>) home.findViewById(R.id.listView);
		// Before login, tapping a class in the grid or the order icon both lead to the login
		// screen.
		pick(classes, 0);
		assertEquals(LoginAct.class.getName(), started(main));
		assertEquals(LoginAct.class.getName(), started(main, home.findViewById(R.id.iv_order)));
		// The free listing needs no login: item 1 opens chapter practice directly, carrying id
		// "12".
		pick(free, 1);
		Activity lesson = follow(main);
		assertEquals(ChapterPracticeAct.class, lesson.getClass());
		assertEquals("12", lesson.getIntent().getStringExtra("id"));
		assertTrue(texts(lesson).contains("经济法基础"));

		login("13800000801");
		// After login, the same grid tap opens the course details screen, tagged with type "home"
		// instead of going to login.
		pick(classes, 0);
		Activity details = follow(main);
		assertEquals(AuditionDetailsAct.class, details.getClass());
		assertEquals("home", details.getIntent().getStringExtra("type"));
		assertTrue(texts(details).contains("初级会计实务精讲班"));
		assertEquals(OrderCenterAct.class.getName(), started(main, home.findViewById(R.id.iv_order)));
	}

	/** Picks {@code exam} in the header picker of the tab shown under {@code tab}. */
	private static void switchTo(View tab, String exam) {
		// getLatestPopupWindow returns only the most recent popup, so it must be read right after
		// this click opens the picker.
		click(tab.findViewById(R.id.ll_city));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(withText(popup, exam));
		// The header label echoes the chosen exam, which confirms the pick took effect.
		assertEquals(exam, ((TextView) tab.findViewById(R.id.business_city)).getText().toString());
	}

	@Test
	public void switchExamType() {
		View home = tab(0);
		// The home fragment is captured before leaving the tab, because findFragmentById on
		// realtabcontent returns whichever tab is currently shown.
		Fragment homeTab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		switchTo(home, "二级建造师");
		List<String> shown = texts(home);
		assertTrue(shown.toString(), shown.contains("施工管理精讲班"));
		assertTrue(shown.toString(), shown.contains("建设工程施工管理"));
		assertFalse(shown.toString(), shown.contains("初级会计实务精讲班"));
		View course = tab(1);
		// a tab that is left goes off the event bus (it reloads when shown again)
		assertFalse(EventBus.getDefault().isRegistered(homeTab));
		Fragment courseTab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(texts(course).contains("二建施工管理套餐"));
		// After switching on the course tab, both the old package and the home tab's course must
		// be gone, so the whole tab reloads for the new exam.
		switchTo(course, "中级会计");
		shown = texts(course);
		assertTrue(shown.toString(), shown.contains("中级会计实务精讲班"));
		assertFalse(shown.toString(), shown.contains("二建施工管理套餐"));
		assertFalse(shown.toString(), shown.contains("施工管理精讲班"));
		View bank = tab(2);
		assertFalse(EventBus.getDefault().isRegistered(courseTab));
		assertTrue(texts(bank).contains("中级会计实务"));
		switchTo(bank, "二级建造师");
		shown = texts(bank);
		assertTrue(shown.toString(), shown.contains("建设工程施工管理"));
		assertFalse(shown.toString(), shown.contains("中级会计实务"));
		// the next start opens the tabs on the last choice
		main = follow(open(StartActivity.class, new Intent()));
		// tab(0) here runs on the newly started main activity, so the exam shown comes from the
		// stored choice and not from in-memory state.
		shown = texts(tab(0));
		assertTrue(shown.toString(), shown.contains("二级建造师"));
		assertTrue(shown.toString(), shown.contains("施工管理精讲班"));
	}

	@Test
	public void browseCourseTab() {
		View course = tab(1);
		List<String> shown = texts(course);
		assertTrue(shown.toString(), shown.contains("初级会计全科套餐"));
		assertTrue(shown.toString(), shown.contains("经济法基础精讲班"));
		// All seven entries must route to the login screen while logged out; the same ids are
		// reused below with their logged-in targets.
		int[] gated = {R.id.ll_more, R.id.ll_more1, R.id.iv_order, R.id.ll_course, R.id.ll_notes, R.id.ll_record, R.id.ll_order};
		for (int id : gated) {
			assertEquals(LoginAct.class.getName(), started(main, course.findViewById(id)));
		}
		pick((AdapterView<?>) course.findViewById(R.id.gridView), 0);
		assertEquals(LoginAct.class.getName(), started(main));

		login("13800000802");
		pick((AdapterView<?>) course.findViewById(R.id.gridView), 0);
		// getNextStartedActivity removes the intent from the queue, so each read consumes exactly
		// one start.
		Intent taocan = shadowOf(main).getNextStartedActivity();
		assertEquals(AuditionDetailsAct.class.getName(), taocan.getComponent().getClassName());
		assertEquals("taocan", taocan.getStringExtra("type"));
		// Listing item 1 opens the details screen as type "banci" and must carry the class object
		// as a serializable extra.
		pick((AdapterView<?>) course.findViewById(R.id.listView), 1);
		Intent banci = shadowOf(main).getNextStartedActivity();
		assertEquals("banci", banci.getStringExtra("type"));
		assertNotNull(banci.getSerializableExtra("banci"));
		assertEquals(OrderCenterAct.class.getName(), started(main, course.findViewById(R.id.iv_order)));
		assertEquals(MeCourseAct.class.getName(), started(main, course.findViewById(R.id.ll_course)));
		assertEquals(MeNotesAct.class.getName(), started(main, course.findViewById(R.id.ll_notes)));
		assertEquals(QuestionRecordAct.class.getName(), started(main, course.findViewById(R.id.ll_record)));
		// offline download asks for storage; allowing it opens the download screen
		click(course.findViewById(R.id.ll_order));
		allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadAct.class.getName(), download.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so reading 1 proves the download screen was asked to
		// open its second page.
		assertEquals(1, download.getIntExtra("page_index", 0));

		click(course.findViewById(R.id.ll_more));
		// follow(main) returns the activity that main started, typed by the assignment.
		CourseTacanAct packages = follow(main);
		assertTrue(texts(packages).contains("初级会计全科套餐"));
		pick((AdapterView<?>) packages.findViewById(R.id.gridView), 0);
		assertEquals("taocan", shadowOf(packages).getNextStartedActivity().getStringExtra("type"));
		click(course.findViewById(R.id.ll_more1));
		CourseShiftAct shifts = follow(main);
		assertTrue(texts(shifts).contains("初级会计实务冲刺班"));
		pick((AdapterView<?>) shifts.findViewById(R.id.listView), 2);
		Intent shift = shadowOf(shifts).getNextStartedActivity();
		assertEquals("banci", shift.getStringExtra("type"));
		assertNotNull(shift.getSerializableExtra("banci"));
		// The order icon is clicked on the shifts screen itself, so the start is read from shifts
		// rather than from main.
		assertEquals(OrderCenterAct.class.getName(), started(shifts, shifts.findViewById(R.id.iv_order)));
	}

	@Test
	public void browseQuestionBankTab() {
		View bank = tab(2);
		// ids, screens and types are parallel arrays: for example index 1 pairs ll_simulation with
		// SimulationAct and type "2", and index 2 pairs ll_questions with SimulationAct and type
		// "1".
		int[] ids = {R.id.ll_chapter, R.id.ll_simulation, R.id.ll_questions, R.id.ll_offline, R.id.ll_problem_record, R.id.ll_collection, R.id.iv_order};
		for (int id : ids) {
			assertEquals(LoginAct.class.getName(), started(main, bank.findViewById(id)));
		}
		// The listing opens chapter practice without login, with id "11".
		pick((AdapterView<?>) bank.findViewById(R.id.listView), 0);
		Intent lesson = shadowOf(main).getNextStartedActivity();
		assertEquals(ChapterPracticeAct.class.getName(), lesson.getComponent().getClassName());
		assertEquals("11", lesson.getStringExtra("id"));
		login("13800000803");
		Class<?>[] screens = {MeChapterPracticeAct.class, SimulationAct.class, SimulationAct.class, OfflineAct.class, ProblemRecordAct.class, MyCollectionAct.class, OrderCenterAct.class};
		String[] types = {null, "2", "1", null, null, null, null};
		for (int i = 0; i < ids.length; i++) {
			Intent next = startedIntent(main, bank.findViewById(ids[i]));
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}
		// the tab leaves the event bus with its view and joins it again when shown
		Object shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		assertTrue(EventBus.getDefault().isRegistered(shown));
		tab(0);
		assertFalse(EventBus.getDefault().isRegistered(shown));
		tab(2);
		assertTrue(EventBus.getDefault().isRegistered(shown));
	}

	@Test
	public void browseMeTab() {
		View me = tab(3);
		List<String> shown = texts(me);
		assertTrue(shown.toString(), shown.contains("未登录"));
		assertTrue(shown.toString(), shown.contains("登 录"));
		int[] ids = {R.id.ll_course, R.id.ll_notes, R.id.ll_record, R.id.ll_order, R.id.ll_chapter, R.id.ll_simulation, R.id.ll_questions, R.id.ll_offline, R.id.ll_problem_record, R.id.ll_collection};
		for (int id : ids) {
			assertEquals(LoginAct.class.getName(), started(main, me.findViewById(id)));
		}
		login("13800000804");
		// main is cleared before tab(3), and the started(main, ...) calls below depend on tab
		// having set it again.
		main = null;
		me = tab(3);
		shown = texts(me);
		assertTrue(shown.toString(), shown.contains("13800000804"));
		assertTrue(shown.toString(), shown.contains("退出登录"));
		Class<?>[] screens = {MeCourseAct.class, MeNotesAct.class, QuestionRecordAct.class, DownloadAct.class, MeChapterPracticeAct.class, SimulationAct.class, SimulationAct.class, OfflineAct.class, ProblemRecordAct.class, MyCollectionAct.class};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(screens[i].getName(), started(main, me.findViewById(ids[i])));
		}
		// the avatar asks for storage; allowing it shows the picker
		click(me.findViewById(R.id.iv_head));
		// No dialog appears yet, because the tap only requested permission.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Both storage permissions are granted, and the picker dialog appears only after this
		// result is delivered.
		allow(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// shown again after another tab
		tab(0);
		me = tab(3);
		assertTrue(texts(me).contains("13800000804"));
		// open and openScreens are parallel arrays; these entries open their screens without any
		// login gate.
		int[] open = {R.id.ll_suggest, R.id.ll_user_center_customer, R.id.ll_about_us, R.id.bt_msglist, R.id.bt_setting};
		Class<?>[] openScreens = {SuggestAct.class, UserCenterCustomerAct.class, AboutUsAct.class, MsglistAct.class, SettingAct.class};
		for (int i = 0; i < open.length; i++) {
			assertEquals(openScreens[i].getName(), started(main, me.findViewById(open[i])));
		}
	}

	/** The user allows the permission the main tabs asked for last; a storage grant covers its group. */
	private void allow(String... granted) {
		// The most recent permission request made by main supplies the request code and permission
		// list to echo back.
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertNotNull(asked);
		// the system's permission screen was all that opened
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		// A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
		// requested permission is reported granted.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		// settle lets the work posted by the permission callback run before the caller checks its
		// effect.
		settle();
	}

	@Test
	public void callHotline() {
		tab(0);
		View service = main.findViewById(R.id.iv_customer_service);
		// The customer service icon belongs to main, not to a tab: it is visible on tabs 0 and 1
		// and hidden on tab 3.
		assertEquals(View.VISIBLE, service.getVisibility());
		tab(3);
		assertEquals(View.GONE, service.getVisibility());
		tab(1);
		assertEquals(View.VISIBLE, service.getVisibility());
		click(service);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the phoneNum string, while the dial intent below uses the separate
		// phone string.
		assertEquals(main.getString(R.string.phoneNum), ((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
		Intent dial = startedIntent(main, dialog.findViewById(R.id.tv_call));
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + main.getString(R.string.phone), dial.getData().toString());
		// Tapping call both starts the dialer and dismisses the dialog.
		assertFalse(dialog.isShowing());
		// with the service setting off the icon stays hidden on every tab
		App.showOrderAndService = false;
		try {
			// main is cleared so the tabs are rebuilt while the flag is off.
			main = null;
			for (int i = 0; i < 4; i++) {
				tab(i);
				assertEquals(View.GONE, main.findViewById(R.id.iv_customer_service).getVisibility());
			}
		} finally {
			App.showOrderAndService = true;
		}
	}
}
