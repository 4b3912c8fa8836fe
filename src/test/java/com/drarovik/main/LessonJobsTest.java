package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.drarovik.main.app.App;
import com.drarovik.main.course.CourseDetailsAct;
import com.drarovik.main.course.FullScreenAct;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.ConfirmOrderAct;
import com.drarovik.main.utils.ConfigStore;
import com.google.gson.JsonObject;
import com.yyl.videolist.video.VlcVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BackendServer;

/** Jobs 12-15 and 20: classes and lessons, notes, questions, my courses. */
public class LessonJobsTest extends JobTestBase {

	@Before
	public void pickExam() {
		// JUnit runs the base class's @Before methods first, so this exam id is written into the
		// freshly reset ConfigStore.
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
	}

	/** Buys class 101 (the home tab's first) through the app, Alipay answering paid. */
	private void buyFirstClass(ConfirmOrderAct confirm) {
		// The paid answer is switched on only around this payment. Other payments in the same
		// test, like the first one in myCourses, stay unpaid.
		PayTask.setPaidForTest(true);
		pay(confirm, "张三", "13912345678");
		PayTask.setPaidForTest(false);
	}

	/** Course tab, the class {@code row} of the list, its lesson {@code lesson}: the lesson page. */
	private CourseDetailsAct openLesson(int row, int lesson) {
		pick((AdapterView<?>) tab(1).findViewById(R.id.listView), row);
		Activity details = follow(main);
		pick((AdapterView<?>) details.findViewById(R.id.listView), lesson);
		return follow(details);
	}

	/** Where the stand-in serves a lesson's video. */
	private static String videoUrl(String lessonId) {
		return BackendServer.ROOT + "files/video/" + lessonId + ".mp4";
	}

	private static VlcVideoView video(Activity activity) {
		return (VlcVideoView) activity.findViewById(R.id.vlc_video);
	}

	/** The user's play record of a lesson. */
	private static JsonObject play(String lessonId) {
		// A play record is matched by the logged-in uid and the lesson id.
		return find("plays", "uid", App.getUid(), "lessonid", lessonId);
	}

	/** Opens what {@code from} started last; its controller can re-create or leave it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> screen(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started Intent must name its component class.
		ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
		settle();
		return screen;
	}

	/** Opens what {@code from} started last, then re-creates it as the system does after a rotation. */
	private static <T extends Activity> T recreated(Activity from) throws ClassNotFoundException {
		ActivityController<T> screen = screen(from);
		// recreate() replaces the instance; only screen.get() returns the new one, and references
		// to the old one go stale.
		screen.recreate();
		settle();
		return screen.get();
	}

	/** Pulls a pull-to-refresh list up from its last row, as a finger does. */
	private static void pullUp(View refreshable) {
		// The refreshable's first child must be its ListView.
		ListView list = (ListView) ((ViewGroup) refreshable).getChildAt(0);
		// The list is on its last row, so the upward drag counts as a pull for more.
		list.setSelection(list.getCount() - 1);
		settle();
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
			// A touch at y 400 moves to y 100, a 300 px drag upward, then lifts at 100.
			refreshable.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
		}
		settle();
	}

	/** Taps the lesson's tab button {@code button}; returns the page {@code index} it shows (1: notes, 2: questions). */
	private static View page(CourseDetailsAct lesson, int button, int index) {
		click(lesson.findViewById(button));
		return ((ViewGroup) lesson.findViewById(R.id.viewpager)).getChildAt(index);
	}

	@Test
	public void viewClassOrPackage() {
		login("13800000901");
		pick((AdapterView<?>) tab(1).findViewById(R.id.gridView), 0);
		Activity details = follow(main);
		// the package's first class type and subject are chosen; the picker opens
		assertTrue(texts(details).toString(), texts(details).contains("第一讲 会计概述"));
		Dialog picker = ShadowDialog.getLatestDialog();
		// Subject 1 of the picker replaces the subject chosen first, so its lessons replace the
		// first ones.
		pick((AdapterView<?>) picker.findViewById(R.id.gv_sub), 1);
		click(picker.findViewById(R.id.select));
		List<String> lessons = texts(details);
		assertTrue(lessons.toString(), lessons.contains("第一讲 总论"));
		assertFalse(lessons.toString(), lessons.contains("第一讲 会计概述"));
		click(details.findViewById(R.id.btn_details));
		assertTrue(texts(details).toString(), texts(details).contains("实务、经济法精讲加冲刺"));

		// a locked lesson opens nothing; the trial lesson plays
		pick((AdapterView<?>) details.findViewById(R.id.listView), 1);
		// A locked lesson starts no activity.
		assertNull(shadowOf(details).getNextStartedActivity());
		pick((AdapterView<?>) details.findViewById(R.id.listView), 0);
		CourseDetailsAct lesson = follow(details);
		assertEquals(videoUrl("1011"), video(lesson).getPath());
		assertTrue(video(lesson).isPlaying());
	}

	@Test
	public void watchLesson() {
		login("13800000902");
		buyFirstClass(buyNow(0));
		CourseDetailsAct lesson = openLesson(0, 0);
		VlcVideoView player = video(lesson);
		assertEquals(videoUrl("1001"), player.getPath());
		assertTrue(texts(lesson).toString(), texts(lesson).contains("第三讲 会计科目"));
		// The clock moves 90 s, so the player's position is 90 s when the lesson is switched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));

		// another lesson: the position of this one is saved, the other starts at 0
		AdapterView<?> list = (AdapterView<?>) lesson.findViewById(R.id.listView);
		pick(list, 1);
		await(() -> videoUrl("1002").equals(player.getPath()));
		// Positions are saved in seconds: 90 s of play saves pos 90.
		assertEquals(90, play("1001").get("pos").getAsInt());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		// a third lesson, then back to the second: it resumes where it was left, though its record is not the last
		pick(list, 2);
		await(() -> videoUrl("1003").equals(player.getPath()));
		assertEquals(30, play("1002").get("pos").getAsInt());
		pick(list, 1);
		await(() -> videoUrl("1002").equals(player.getPath()));
		settle();
		// Play time is in milliseconds. Resuming at the saved 30 s gives 30000, plus less than one
		// second of settling.
		assertTrue(player.getPlayTime() >= 30000 && player.getPlayTime() < 31000);

		// full screen gets the lesson and its position
		click(((ViewGroup) player.getChildAt(0)).getChildAt(2));
		FullScreenAct full = follow(lesson);
		assertEquals(videoUrl("1002"), video(full).getPath());
		assertTrue(video(full).getPlayTime() >= 30000);
		// back from it: the lesson screen, stopped meanwhile, starts again and plays on
		full.onBackPressed();
		// The lesson screen is not stopped behind the full-screen one here, so the stop, restart
		// and start the system would run are driven by hand.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnStop(lesson);
		instrumentation.callActivityOnRestart(lesson);
		instrumentation.callActivityOnStart(lesson);
		settle();
		assertEquals(videoUrl("1002"), player.getPath());
		assertTrue(player.isPlaying());
	}

	@Test
	public void writeNote() throws Exception {
		login("13800000903");
		// the lesson screen, re-created as after a rotation, keeps its lessons and pages
		pick((AdapterView<?>) tab(1).findViewById(R.id.listView), 0);
		Activity details = follow(main);
		pick((AdapterView<?>) details.findViewById(R.id.listView), 0);
		// The lesson page is opened and then re-created before anything on it is checked.
		CourseDetailsAct lesson = recreated(details);
		assertTrue(texts(lesson).toString(), texts(lesson).contains("第三讲 会计科目"));
		// Button btn_done shows page 1, the notes page.
		View page = page(lesson, R.id.btn_done, 1);
		((EditText) page.findViewById(com.yyl.videolist.R.id.title)).setText("会计要素");
		((EditText) page.findViewById(R.id.content)).setText("资产负债所有者权益");
		click(page.findViewById(R.id.submit));
		assertEquals("您的笔记已提交成功", toast());
		JsonObject note = find("notes", "Title", "会计要素");
		assertEquals("1001", note.get("LessonID").getAsString());

		click(tab(3).findViewById(R.id.ll_notes));
		Activity notes = follow(main);
		assertTrue(texts(notes).toString(), texts(notes).contains("会计要素"));
		pick((AdapterView<?>) notes.findViewById(R.id.notes_list), 0);
		Activity info = follow(notes);
		assertTrue(texts(info).toString(), texts(info).contains("资产负债所有者权益"));
		click(info.findViewById(R.id.tv_editor));
		((EditText) info.findViewById(R.id.et_content)).setText("资产=负债+所有者权益");
		// offline the save fails and the note stays open for editing
		NetworkInfo online = network(null);
		// With no network the save fails.
		click(info.findViewById(R.id.tv_Save));
		assertEquals("修改失败", toast());
		// The editor stays open after the failed save.
		assertTrue(info.findViewById(R.id.tv_Save).isShown());
		network(online);
		click(info.findViewById(R.id.tv_Save));
		assertEquals("修改成功", toast());
		assertEquals("资产=负债+所有者权益", note.get("Content").getAsString());

		// the row's delete button (revealed by a swipe)
		ViewGroup row = (ViewGroup) ((ViewGroup) notes.findViewById(R.id.notes_list)).getChildAt(0);
		// Child 1 of the row is its delete button, there without any swipe.
		click(row.getChildAt(1));
		assertNull(find("notes", "Title", "会计要素"));
		// With the only note deleted, the list's empty view shows.
		assertEquals(View.VISIBLE, notes.findViewById(R.id.lv_show).getVisibility());
	}

	@Test
	public void noteInputChecks() {
		login("13800000906");
		CourseDetailsAct lesson = openLesson(0, 0);
		View page = page(lesson, R.id.btn_done, 1);
		// The title is checked before the content, each with its own toast, and nothing is stored
		// until both are filled.
		click(page.findViewById(R.id.submit));
		assertEquals("标题不能为空", toast());
		((EditText) page.findViewById(com.yyl.videolist.R.id.title)).setText("会计概述");
		click(page.findViewById(R.id.submit));
		assertEquals("内容不能为空", toast());
		assertNull(find("notes", "Title", "会计概述"));
		((EditText) page.findViewById(R.id.content)).setText("会计的职能");
		click(page.findViewById(R.id.submit));

		// saving a note unchanged is refused
		click(tab(3).findViewById(R.id.ll_notes));
		Activity notes = follow(main);
		pick((AdapterView<?>) notes.findViewById(R.id.notes_list), 0);
		Activity info = follow(notes);
		click(info.findViewById(R.id.tv_editor));
		click(info.findViewById(R.id.tv_Save));
		assertEquals("必须修改笔记内容才能保存", toast());
		assertEquals("会计的职能", find("notes", "Title", "会计概述").get("Content").getAsString());
	}

	@Test
	public void askQuestion() {
		login("13800000904");
		CourseDetailsAct lesson = openLesson(1, 0);
		// Button btn_close shows page 2, the questions page.
		View page = page(lesson, R.id.btn_close, 2);
		for (String title : new String[]{"什么是劳动合同", "试用期多长"}) {
			((EditText) page.findViewById(com.yyl.videolist.R.id.title)).setText(title);
			((EditText) page.findViewById(R.id.content)).setText(title + "？");
			click(page.findViewById(R.id.submit));
			assertEquals("您的问答已提交成功", toast());
		}
		// the teacher answers the first one on the server
		JsonObject asked = find("asks", "Title", "什么是劳动合同");
		assertEquals("1011", asked.get("LessonID").getAsString());
		// Giving the record an answer and an answer time on the server makes it answered.
		asked.addProperty("Acontent", "用人单位与劳动者的协议");
		asked.addProperty("Atime", "2026-01-02 10:00:00");

		click(tab(3).findViewById(R.id.ll_record));
		Activity records = follow(main);
		assertTrue(texts(records).toString(), texts(records).contains("什么是劳动合同"));
		// The record list first shows only answered questions.
		assertFalse(texts(records).toString(), texts(records).contains("试用期多长"));
		pick((AdapterView<?>) records.findViewById(R.id.list), 0);
		Activity info = follow(records);
		assertTrue(texts(info).toString(), texts(info).contains("用人单位与劳动者的协议"));

		// The switch shows the unanswered ones too.
		click(records.findViewById(R.id.btn_switch_off));
		assertTrue(texts(records).toString(), texts(records).contains("试用期多长"));
		ViewGroup row = (ViewGroup) ((ViewGroup) records.findViewById(R.id.list)).getChildAt(0);
		click(row.getChildAt(1));
		assertNull(find("asks", "Title", "试用期多长"));
		assertNotNull(find("asks", "Title", "什么是劳动合同"));
	}

	@Test
	public void myCourses() {
		String uid = login("13800000905");
		// ten records of earlier plays, older than the ones below
		for (int i = 1; i <= 10; i++) {
			JsonObject old = new JsonObject();
			old.addProperty("key", uid + "/old" + i);
			old.addProperty("uid", uid);
			old.addProperty("lessonid", "1002");
			old.addProperty("CnName", "第二讲 会计要素");
			old.addProperty("VideoUrl", videoUrl("1002"));
			old.addProperty("pos", 60);
			old.addProperty("last_time", "2024-01-01 10:00:00");
			old.addProperty("status", "0");
			server.store("plays").add(old);
		}
		// The download writes to external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// an order not yet paid gives no course
		ConfirmOrderAct confirm = buyNow(0);
		pay(confirm, "张三", "13912345678");
		click(tab(3).findViewById(R.id.ll_course));
		Activity courses = follow(main);
		assertEquals(View.VISIBLE, courses.findViewById(R.id.nodata_view).getVisibility());
		// The same confirm screen is paid again, now with the paid answer.
		buyFirstClass(confirm);

		click(tab(1).findViewById(R.id.ll_course));
		courses = follow(main);
		assertTrue(texts(courses).toString(), texts(courses).contains("初级会计实务精讲班"));
		pick((AdapterView<?>) courses.findViewById(R.id.list_courses), 0);
		Activity mine = follow(courses);
		assertTrue(texts(mine).toString(), texts(mine).contains("第三讲 会计科目"));

		// download the first lesson: the stand-in serves the file
		ViewGroup first = (ViewGroup) ((ViewGroup) mine.findViewById(R.id.list_courses)).getChildAt(0);
		click(first.findViewById(R.id.play));
		Activity downloads = follow(mine);
		assertTrue(texts(downloads).toString(), texts(downloads).contains("已下载"));

		// the downloaded lesson plays from its file; a locked one plays for the buyer
		pick((AdapterView<?>) mine.findViewById(R.id.list_courses), 0);
		CourseDetailsAct lesson = follow(mine);
		// The downloaded lesson plays from its local file, not from the server URL.
		assertTrue(video(lesson).getPath(), video(lesson).getPath().endsWith("download/1001.mp4"));
		pick((AdapterView<?>) lesson.findViewById(R.id.listView), 2);
		await(() -> videoUrl("1003").equals(video(lesson).getPath()));
		// 75 s of play, shown in the history as 01:15 and restored as 75000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		lesson.onBackPressed();
		// The record is written after leaving, through another thread, so the test waits for it.
		await(() -> play("1003") != null);

		assertTrue(mine.findViewById(R.id.btn_play_record).isShown());
		click(mine.findViewById(R.id.btn_play_record));
		Activity history = follow(mine);
		List<String> rows = texts(history);
		assertTrue(rows.toString(), rows.contains("第三讲 会计科目"));
		assertTrue(rows.toString(), rows.contains("未完成 01:15"));
		// the next page: a pull that fails offline is asked for again by the next one
		NetworkInfo online = network(null);
		pullUp(history.findViewById(R.id.list_play_records));
		network(online);
		pullUp(history.findViewById(R.id.list_play_records));
		assertEquals(1 + 12, ((ListView) ((ViewGroup) history.findViewById(R.id.list_play_records)).getChildAt(0)).getCount());
		pick((AdapterView<?>) ((ViewGroup) history.findViewById(R.id.list_play_records)).getChildAt(0), 1);
		FullScreenAct full = follow(history);
		assertEquals(videoUrl("1003"), video(full).getPath());
		assertEquals(75000, video(full).getPlayTime());
	}

	@Test
	public void pickPackageClass() throws Exception {
		login("13800000907");
		pick((AdapterView<?>) tab(1).findViewById(R.id.gridView), 0);
		// the package screen, re-created as after a rotation, keeps its details and opens the picker
		Activity details = recreated(main);
		assertTrue(texts(details).toString(), texts(details).contains("实务、经济法精讲加冲刺"));
		// another class type, its subject at the position chosen before
		Dialog picker = ShadowDialog.getLatestDialog();
		// Class type 1, then its subject at position 0.
		pick((AdapterView<?>) picker.findViewById(R.id.gv_banji_type), 1);
		pick((AdapterView<?>) picker.findViewById(R.id.gv_sub), 0);
		click(picker.findViewById(R.id.select));
		assertTrue(texts(details).toString(), texts(details).contains("冲刺一 资产"));

		// on the details page only the subject is picked: the class type stays
		View about = page((ViewPager) details.findViewById(R.id.pager), 1);
		click(about.findViewById(R.id.ll_more));
		picker = ShadowDialog.getLatestDialog();
		pick((AdapterView<?>) picker.findViewById(R.id.gv_sub), 0);
		click(picker.findViewById(R.id.select));
		click(about.findViewById(R.id.ll_more));
		picker = ShadowDialog.getLatestDialog();
		List<String> subjects = texts(picker.findViewById(R.id.gv_sub));
		assertFalse(subjects.toString(), subjects.contains("经济法基础"));
		// confirmed with nothing picked: the choice and its lessons stay
		click(picker.findViewById(R.id.select));
		assertFalse(picker.isShowing());
		assertTrue(texts(details).toString(), texts(details).contains("冲刺一 资产"));
	}

	@Test
	public void packageWithoutClassTypes() throws Exception {
		login("13800000908");
		AdapterView<?> packages = (AdapterView<?>) tab(1).findViewById(R.id.gridView);
		// Offline before the package is tapped, so no class types come.
		NetworkInfo online = network(null);
		pick(packages, 0);
		ActivityController<Activity> screen = screen(main);
		Activity details = screen.get();
		// offline no class types come: the loading closes and the picker rows open nothing
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		Fragment lessons = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
		Fragment about = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		click(lessons.getView().findViewById(R.id.ll_more));
		click(about.getView().findViewById(R.id.ll_more));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// leaving the screen takes both pages off the event bus
		screen.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(lessons));
		assertFalse(EventBus.getDefault().isRegistered(about));

		// online, the screen is re-created (a rotation) before the class types arrive: the new one opens the picker
		network(online);
		List<Runnable> requests = new ArrayList<Runnable>();
		// The requests are queued so the screen exists before they run.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		pick(packages, 0);
		screen = screen(main);
		// The inline executor is restored before the queued requests run, so any later tasks run
		// at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Running the queued requests does their background part. Their results are posted to the
		// main looper and reach the re-created screen only in the settle after recreate().
		requests.forEach(Runnable::run);
		screen.recreate();
		settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(screen.get()).toString(), texts(screen.get()).contains("第一讲 会计概述"));
	}
}
