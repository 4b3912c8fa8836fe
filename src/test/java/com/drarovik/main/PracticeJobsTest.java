/*
 * Drives the chapter practice, favourites and answer-record screens under Robolectric against the
 * fake server reached through `server`, and checks both what the screens show and the rows the
 * server stores. Each test logs in with its own phone number, so `find` and `entries` can pick out
 * its rows by uid. Some tests edit the server's seed questions for one step and put the old values
 * back right after the screen has loaded them. The list helpers below fake a finger's pull-up on a
 * pull-to-refresh list while the network is switched off and back on, to test loading more rows.
 */
package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.question.ChapterHomeworkAct;
import com.drarovik.main.question.CollectionHomeworkAct;
import com.drarovik.main.question.MyCollectionAct;
import com.drarovik.main.question.ProblemAtelicAct;
import com.drarovik.main.question.ProblemCloseDetailskAct;
import com.drarovik.main.question.ProblemRecordAct;
import com.drarovik.main.question.SubmitChapterAct;
import com.drarovik.main.retrofit.result.ProblemRecordResult;
import com.drarovik.main.utils.ConfigStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Chapter practice, favourites and answer records (jobs 21, 26, 27). */
public class PracticeJobsTest extends JobTestBase {

	/**
	 * Runs before every test, so any chapter, favourite or record screen opened afterwards reads
	 * exam 1.
	 */
	@Before
	public void pickExam() {
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
	}

	/** Taps option rows (R.id.activity_prepare_test_layout_a ...) of a question page. */
	private static void answer(View page, int... options) {
		// Each option is a separate click, in the given order, so a multiple-choice question can
		// get several options, and a repeated id is tapped twice.
		for (int option : options) {
			click(page.findViewById(option));
		}
	}

	/** The data rows of a pull-to-refresh list sit under its refresh header, from position 1. */
	private static ListView rows(View page) {
		// Because the header sits at position 0, `shown` subtracts one from the count and the
		// tests pick position 1 to get the first data row.
		return (ListView) ((ViewGroup) page.findViewById(R.id.lv_listview)).getChildAt(0);
	}

	/**
	 * Only the first three option rows are needed by these tests.
	 */
	private static final int A = R.id.activity_prepare_test_layout_a, B = R.id.activity_prepare_test_layout_b,
			C = R.id.activity_prepare_test_layout_c;

	@Test
	public void chapterHomework() {
		String uid = login("13800001101");
		Activity chapters = fromTab(2, R.id.ll_chapter);
		assertTrue(texts(chapters).contains("第一章 会计概述"));
		pick((ListView) chapters.findViewById(R.id.listView), 0);
		ChapterHomeworkAct homework = follow(chapters);
		// Five questions: pages 0 to 2 hold one each, and page 3 is a shared stem whose inner
		// pager holds two more.
		assertEquals("5", text(homework, R.id.tv_size));
		ViewPager pager = (ViewPager) homework.findViewById(R.id.pager);
		answer(page(pager, 0), A);
		answer(page(pager, 1), A, B); // the answer is A,B,C: wrong
		answer(page(pager, 2), A);
		ViewPager children = (ViewPager) page(pager, 3).findViewById(R.id.pager);
		answer(page(children, 0), A);
		answer(page(children, 1), A);

		// Picking cell 1 on the answer sheet must move the homework pager to page 1, so the sheet
		// and the pager stay in step.
		click(homework.findViewById(R.id.ll_sheet));
		Activity sheet = follow(homework);
		pick((GridView) sheet.findViewById(R.id.gv_sheet), 1);
		assertEquals(1, pager.getCurrentItem());

		click(homework.findViewById(R.id.ll_submit));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您要提交本次答题吗？"));
		click(dialog.findViewById(R.id.tv_sure));
		JsonObject record = find("records", "uid", uid);
		assertEquals("311", record.get("paper_id").getAsString());
		// Two of the five answers are wrong, so 3 right out of 5 gives 3 * 100 / 5 = 60.
		assertEquals("60", record.get("score").getAsString());
		// the wrong-question list arrives as JSON though the last answer is right
		assertEquals(2, entries("wrongs", "uid", uid).size());
		assertNotNull(find("wrongs", "uid", uid, "item_id", "7002"));

		// The result screen repeats the stored score: 60%, 5 in all, 3 right, 2 wrong.
		SubmitChapterAct result = follow(homework);
		assertEquals("60%", text(result, R.id.tv_correct));
		assertEquals("5", text(result, R.id.tv_total));
		assertEquals("3", text(result, R.id.tv_for));
		assertEquals("2", text(result, R.id.tv_wrong));
		click(result.findViewById(R.id.tv_check_the_parsing));
		CollectionHomeworkAct analysis = follow(result);
		assertTrue(texts(analysis).contains("会计的基本职能是核算和监督。"));
	}

	@Test
	public void chapterEntryAndSubmitChecks() {
		login("13800001104");
		Activity chapters = fromTab(0, R.id.listView);
		ListView list = (ListView) chapters.findViewById(R.id.listView);
		// Row 2 is a chapter the user cannot open yet: only a toast appears and no screen is
		// started.
		pick(list, 2);
		assertEquals("课程开通了才能继续做题哦", toast());
		assertNull(shadowOf(chapters).getNextStartedActivity());
		pick(list, 0);
		ChapterHomeworkAct homework = follow(chapters);
		assertEquals("311", homework.getIntent().getStringExtra("id"));
		// Handing in with nothing answered is refused with a toast.
		click(homework.findViewById(R.id.ll_submit));
		assertEquals("请先做题！", toast());
	}

	@Test
	public void favouriteQuestion() {
		String uid = login("13800001102");
		Activity chapters = fromTab(2, R.id.ll_chapter);
		pick((ListView) chapters.findViewById(R.id.listView), 0);
		ChapterHomeworkAct homework = follow(chapters);
		TextView state = (TextView) homework.findViewById(R.id.tv_collection);
		// Three taps in a row: on, off, then on again, so one chapter favourite of type "3" is
		// left for the steps below.
		click(homework.findViewById(R.id.ll_collection));
		assertEquals("已收藏", state.getText().toString());
		assertEquals("3", find("favorites", "uid", uid).get("type").getAsString());
		click(homework.findViewById(R.id.ll_collection));
		assertEquals("未收藏", state.getText().toString());
		assertNull(find("favorites", "uid", uid));
		click(homework.findViewById(R.id.ll_collection));
		// A paper question's favourite, type "2", is written straight into the store so the
		// collection has a second kind to list.
		JsonObject paperQuestion = JsonParser.parseString("{\"item_id\":\"8001\",\"type\":\"2\",\"time\":\"2024-05-01 10:00:00\"}").getAsJsonObject();
		paperQuestion.addProperty("uid", uid);
		server.store("favorites").add(paperQuestion);

		// numeric option ids, one inside the answer's: 1, 2, 3 and 11, the answer 11 (D)
		JsonObject question = server.seed().getAsJsonArray("chapters").get(0).getAsJsonObject().getAsJsonArray("questions").get(0).getAsJsonObject();
		JsonObject kept = question.deepCopy();
		// Option "1" is a substring of the answer "11", so the answer must still resolve to the
		// fourth option, D, and not to A.
		String[] ids = {"1", "2", "3", "11"};
		for (int i = 0; i < ids.length; i++) {
			question.getAsJsonArray("options").get(i).getAsJsonObject().addProperty("id", ids[i]);
		}
		question.addProperty("answer", "11");
		Activity collection = fromTab(2, R.id.ll_collection);
		// The seed is put back as soon as the collection has opened, so the D checked below has to
		// come from the data fetched while it opened.
		question.add("options", kept.get("options"));
		question.add("answer", kept.get("answer"));
		ViewPager pager = (ViewPager) collection.findViewById(R.id.pager);
		assertTrue(texts(page(pager, 0)).contains("(单项选择题)会计的基本职能是（ ）。"));
		click(collection.findViewById(R.id.btn_done));
		// Page 1 lists the paper favourite added above under its paper's name.
		assertTrue(texts(page(pager, 1)).contains("2023年初级会计实务真题"));
		pick(rows(page(pager, 0)), 1);
		CollectionHomeworkAct one = follow(collection);
		assertTrue(texts(one).contains("1.会计的基本职能是（ ）。"));
		assertEquals("D", text(one, R.id.tv_answer));
		click(one.findViewById(R.id.ll_collection));
		assertEquals("取消收藏成功", toast());
		// Removing the chapter favourite from the detail screen leaves the paper favourite, so it
		// is now the user's only favourite row.
		assertEquals("8001", find("favorites", "uid", uid).get("item_id").getAsString());
	}

	private static void record(String uid, String id, String paperId, String name, String type, String status, String answers) {
		// Every seeded record has subject 11, year 2024, score 0, num 5 and un_num 1; `answers`
		// must be JSON text mapping item ids to item id plus letters.
		JsonObject r = JsonParser.parseString("{\"subject_id\":\"11\",\"year\":\"2024\",\"create_time\":\"2024-05-01 10:00:00\","
				+ "\"score\":\"0\",\"num\":\"5\",\"un_num\":\"1\"}").getAsJsonObject();
		r.addProperty("id", id);
		r.addProperty("uid", uid);
		r.addProperty("paper_id", paperId);
		r.addProperty("paper_name", name);
		r.addProperty("type", type);
		r.addProperty("status", status);
		r.add("answers", JsonParser.parseString(answers));
		server.store("records").add(r);
	}

	/** Opens what {@code from} started and turns it: the activity, and the pages the system keeps, are made again. */
	private static <T extends Activity> T turned(Activity from, Class<T> cls) {
		// The first settle lets the loads started by setup finish before the recreate, and the
		// second lets the rebuilt activity load again.
		ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
		settle();
		c.recreate();
		settle();
		return c.get();
	}

	@Test
	public void answerRecords() {
		String uid = login("13800001103");
		// Record 5001 is the only unfinished one (status 0); 5002 and 5004 are finished chapters
		// and 5003 a finished past paper.
		record(uid, "5001", "311", "第一章 会计概述", "3", "0", "{\"7001\":\"7001A\"}");
		record(uid, "5002", "312", "第二章 会计要素", "3", "1", "{\"7011\":\"7011A\"}");
		record(uid, "5003", "401", "2023年初级会计实务真题", "1", "1", "{\"8001\":\"8001B\"}");
		record(uid, "5004", "311", "第一章 会计概述", "3", "1", "{\"7001\":\"7001A\"}");
		JsonObject wrong = JsonParser.parseString("{\"item_id\":\"7021\",\"answer\":\"0\",\"type\":\"3\",\"subject_id\":\"11\","
				+ "\"year\":\"2024\",\"time\":\"2024-05-01 10:00:00\"}").getAsJsonObject();
		wrong.addProperty("uid", uid);
		server.store("wrongs").add(wrong);

		Activity records = fromTab(2, R.id.ll_problem_record);
		ViewPager pager = (ViewPager) records.findViewById(R.id.pager);
		assertTrue(texts(page(pager, 0)).containsAll(java.util.Arrays.asList("第二章 会计要素", "2023年初级会计实务真题")));
		assertTrue(texts(page(pager, 1)).contains("第一章 会计概述"));
		assertTrue(texts(page(pager, 2)).contains("(判断题)会计科目是对会计要素的进一步分类。"));

		// a finished chapter, turned: its shared stem's true/false question, left unanswered, shows no answer of the user's
		pick(rows(page(pager, 0)), 1);
		Activity done = turned(records, ProblemAtelicAct.class);
		// Page 3 of the outer pager is the shared stem, and page 1 of its inner pager is the
		// true/false child.
		View unanswered = page((ViewPager) page((ViewPager) done.findViewById(R.id.pager), 3).findViewById(R.id.pager), 1);
		assertEquals("A", ((TextView) unanswered.findViewById(R.id.tv_answer)).getText().toString());
		assertEquals("", ((TextView) unanswered.findViewById(R.id.tv_answer_you)).getText().toString());

		click(records.findViewById(R.id.btn_done));
		// the chapter with 8 more questions: of its 13 pages the pager keeps 10 on each side
		JsonArray chapter = server.seed().getAsJsonArray("chapters").get(0).getAsJsonObject().getAsJsonArray("questions");
		for (int i = 1; i <= 8; i++) {
			JsonObject more = chapter.get(0).getAsJsonObject().deepCopy();
			// The copies of question 0 get ids 7901 to 7908, which grows the chapter from 5
			// questions to 13.
			more.addProperty("id", "790" + i);
			chapter.add(more);
		}
		pick(rows(page(pager, 1)), 1);
		ProblemAtelicAct atelic = follow(records);
		// Trims the chapter back to its first five questions once the screen holds the longer
		// list.
		while (chapter.size() > 5) {
			chapter.remove(5);
		}
		ViewPager questions = (ViewPager) atelic.findViewById(R.id.pager);
		// The unfinished record 5001 has only 7001 answered, and the pager starts at page 1, the
		// question after it.
		assertEquals(1, questions.getCurrentItem());
		answer(page(questions, 1), A, B);
		// to the last page and back: page 1 is built again and still counts as wrong
		questions.setCurrentItem(12, false);
		settle();
		questions.setCurrentItem(1, false);
		settle();
		answer(page(questions, 2), A);
		// without the network the upload fails; the submit button takes another try
		NetworkInfo online = network(null);
		click(atelic.findViewById(R.id.tv_add));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		assertFalse(atelic.isFinishing());
		assertTrue(atelic.findViewById(R.id.tv_add).isEnabled());
		network(online);
		click(atelic.findViewById(R.id.tv_add));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		assertEquals("提交成功", toast());
		assertTrue(atelic.isFinishing());
		JsonObject answers = find("records", "uid", uid, "id", "5001").getAsJsonObject("answers");
		// Both letters of the rebuilt page are sent; the record stays unfinished and 7002 joins
		// the wrong list.
		assertEquals("7002A,7002B", answers.get("7002").getAsString());
		assertEquals("0", find("records", "uid", uid, "id", "5001").get("status").getAsString());
		assertNotNull(find("wrongs", "uid", uid, "item_id", "7002"));

		click(records.findViewById(R.id.btn_close));
		pick(rows(page(pager, 2)), 1);
		ProblemCloseDetailskAct detail = turned(records, ProblemCloseDetailskAct.class);
		assertTrue(texts(detail).contains("1.会计主体一定是法律主体。"));

		// The first tap on tv_editor opens the filter and the second applies it; the second type
		// choice keeps the chapter record and drops the past paper's.
		click(records.findViewById(R.id.tv_editor));
		pick((AdapterView<?>) records.findViewById(R.id.horizon_stype), 1);
		click(records.findViewById(R.id.tv_editor));
		assertTrue(texts(page(pager, 0)).contains("第二章 会计要素"));
		assertFalse(texts(page(pager, 0)).contains("2023年初级会计实务真题"));
		assertTrue(texts(page(pager, 2)).contains("(判断题)会计主体一定是法律主体。"));
		// the year filter's "全部" keeps every year
		click(records.findViewById(R.id.tv_editor));
		pick((AdapterView<?>) records.findViewById(R.id.horizon_year), 0);
		click(records.findViewById(R.id.tv_editor));
		assertTrue(texts(page(pager, 0)).contains("第二章 会计要素"));
	}

	/** A finger's pull on a page's list by {@code dy} (up is negative); the app is not run after it. */
	private static void drag(View page, int dy) {
		View list = page.findViewById(R.id.lv_listview);
		// All three events share one timestamp and start at x 10, halfway down the list.
		long t = SystemClock.uptimeMillis();
		float y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** Scrolls a page's list to its start (down) or end and pulls it there. */
	private static void pull(View page, boolean down) {
		scroll(page, down);
		// Scrolling first puts the list at its edge, so the 300 px drag counts as a pull and not
		// as a scroll.
		drag(page, down ? 300 : -300);
		settle();
	}

	/** Scrolls a page's list to its start or end. */
	private static void scroll(View page, boolean toStart) {
		// At most 20 steps of 100 px (2000 px), and it stops early once the list cannot move
		// further.
		for (int i = 0; i < 20 && rows(page).canScrollList(toStart ? -1 : 1); i++) {
			rows(page).scrollListBy(toStart ? -100 : 100);
		}
		settle();
	}

	/** The data rows a page's list shows, 0 while it is hidden. */
	private static int shown(View page) {
		return page.findViewById(R.id.lv_listview).getVisibility() == View.VISIBLE ? rows(page).getCount() - 1 : 0;
	}

	/** Each page first shows {@code first[i]} rows; a next page that fails keeps them, the retry adds the rest. */
	private static void loadMore(ViewPager pager, int[] first, int[] all) {
		for (int i = 0; i < first.length; i++) {
			View page = page(pager, i);
			assertEquals(first[i], shown(page));
			// `network` hands back the connection it replaced, which is put back for the retry.
			NetworkInfo online = network(null);
			// The failed pull-up must leave the rows already loaded in place.
			pull(page, false);
			assertEquals(first[i], shown(page));
			network(online);
			pull(page, false);
			assertEquals(all[i], shown(page));
		}
	}

	@Test
	public void favouritesLoadMore() {
		String uid = login("13800001106");
		// a favourite whose question has lost its text is left out of its page
		JsonObject blank = null;
		for (JsonElement c : server.seed().getAsJsonArray("chapters")) {
			for (JsonElement q : c.getAsJsonObject().getAsJsonArray("questions")) {
				// Keeps the last question whose id is 7201, leaving `blank` null if there is none.
				blank = "7201".equals(q.getAsJsonObject().get("id").getAsString()) ? q.getAsJsonObject() : blank;
			}
		}
		String text = blank.get("content").getAsString();
		blank.addProperty("content", "");
		// The finally block puts the question's text back whether or not the assertions pass.
		try {
			// 12 items times 3 types gives 36 favourites, 12 on each page; 7201 is the fourth
			// item, so it falls in the first ten, and the counts expected, 9 then 11, are each one
			// short of 10 and 12.
			for (String type : new String[] {"3", "2", "1"}) {
				for (String item : new String[] {"7001", "7002", "7003", "7201", "7004", "7005", "7011", "7012", "7021", "7101", "7102", "7301"}) {
					JsonObject favourite = JsonParser.parseString("{\"time\":\"2024-05-01 10:00:00\"}").getAsJsonObject();
					favourite.addProperty("uid", uid);
					favourite.addProperty("item_id", item);
					favourite.addProperty("type", type);
					server.store("favorites").add(favourite);
				}
			}
			Activity collection = fromTab(2, R.id.ll_collection);
			loadMore((ViewPager) collection.findViewById(R.id.pager), new int[] {9, 9, 9}, new int[] {11, 11, 11});
		} finally {
			blank.addProperty("content", text);
		}
	}

	@Test
	public void answerRecordsLoadMore() {
		String uid = login("13800001107");
		// twelve records, finished and not in turn; the first is a past paper's
		for (int i = 1; i <= 12; i++) {
			// i % 2 makes the odd records finished and the even ones unfinished, six of each; the
			// expected counts are 5 then 6 on each of those two pages, and 10 then 11 for the
			// eleven wrong questions.
			record(uid, String.valueOf(6100 + i), i == 1 ? "401" : "311", "记录" + i, i == 1 ? "1" : "3", String.valueOf(i % 2), "{}");
		}
		for (String item : new String[] {"7001", "7002", "7003", "7004", "7005", "7011", "7012", "7021", "7101", "7102", "7301"}) {
			JsonObject wrong = JsonParser.parseString("{\"answer\":\"0\",\"type\":\"3\",\"subject_id\":\"11\",\"year\":\"2024\",\"time\":\"2024-05-01 10:00:00\"}").getAsJsonObject();
			wrong.addProperty("uid", uid);
			wrong.addProperty("item_id", item);
			server.store("wrongs").add(wrong);
		}
		Activity records = fromTab(2, R.id.ll_problem_record);
		ViewPager pager = (ViewPager) records.findViewById(R.id.pager);
		loadMore(pager, new int[] {5, 5, 10}, new int[] {6, 6, 11});

		// a filter and a pull-up while its load still runs: the filtered page replaces the list
		View finished = page(pager, 0);
		// A pull-down on the finished page starts a refresh before the filter is set.
		pull(finished, true);
		click(records.findViewById(R.id.tv_editor));
		// With the fourth type choice only record 1, the past paper, is left, and it is a finished
		// one.
		pick((AdapterView<?>) records.findViewById(R.id.horizon_stype), 3);
		scroll(finished, false);
		// The filter is applied and the pull-up follows with no settle between them, so both loads
		// are pending when settle runs.
		records.findViewById(R.id.tv_editor).performClick();
		drag(finished, -300);
		settle();
		assertEquals(1, shown(finished));
		assertEquals("记录1", ((ProblemRecordResult) rows(finished).getItemAtPosition(1)).paper_name);
	}

	@Test
	public void closedScreensLeaveTheBus() {
		login("13800001108");
		// ProblemAtelicAct is given an empty record as its "close" extra and type "1".
		Intent atelic = new Intent().putExtra("close", new ProblemRecordResult()).putExtra("type", "1");
		for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(MyCollectionAct.class).setup(),
				Robolectric.buildActivity(ProblemRecordAct.class).setup(), Robolectric.buildActivity(ProblemAtelicAct.class, atelic).setup())) {
			settle();
			List<Object> subscribers = new ArrayList<Object>(Arrays.asList(screen.get()));
			ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
			// A screen whose pager has no adapter adds only the activity; otherwise each page the
			// adapter returns is collected.
			for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
				subscribers.add(pager.getAdapter().instantiateItem(pager, i));
			}
			// After destroy, neither the activity nor any of its pages may still be registered on
			// the default EventBus.
			screen.pause().stop().destroy();
			for (Object subscriber : subscribers) {
				assertFalse(subscriber.toString(), EventBus.getDefault().isRegistered(subscriber));
			}
		}
	}
}
