package com.drarovik.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.question.ChapterHomeworkAct;
import com.drarovik.main.question.CollectionHomeworkAct;
import com.drarovik.main.question.ProblemAtelicAct;
import com.drarovik.main.question.ProblemCloseDetailskAct;
import com.drarovik.main.question.SubmitChapterAct;
import com.drarovik.main.utils.ConfigStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Chapter practice, favourites and answer records (jobs 21, 26, 27). */
public class PracticeJobsTest extends JobTestBase {

	@Before
	public void pickExam() {
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
	}

	/** Taps option rows (R.id.activity_prepare_test_layout_a ...) of a question page. */
	private static void answer(View page, int... options) {
		for (int option : options) {
			click(page.findViewById(option));
		}
	}

	/** The data rows of a pull-to-refresh list sit under its refresh header, from position 1. */
	private static ListView rows(View page) {
		return (ListView) ((ViewGroup) page.findViewById(R.id.lv_listview)).getChildAt(0);
	}

	private static final int A = R.id.activity_prepare_test_layout_a, B = R.id.activity_prepare_test_layout_b,
			C = R.id.activity_prepare_test_layout_c;

	@Test
	public void chapterHomework() {
		String uid = login("13800001101");
		Activity chapters = fromTab(2, R.id.ll_chapter);
		assertTrue(texts(chapters).contains("第一章 会计概述"));
		pick((ListView) chapters.findViewById(R.id.listView), 0);
		ChapterHomeworkAct homework = follow(chapters);
		assertEquals("5", text(homework, R.id.tv_size));
		ViewPager pager = (ViewPager) homework.findViewById(R.id.pager);
		answer(page(pager, 0), A);
		answer(page(pager, 1), A, B); // the answer is A,B,C: wrong
		answer(page(pager, 2), A);
		ViewPager children = (ViewPager) page(pager, 3).findViewById(R.id.pager);
		answer(page(children, 0), A);
		answer(page(children, 1), A);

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
		assertEquals("60", record.get("score").getAsString());
		// the wrong-question list arrives as JSON though the last answer is right
		assertEquals(2, entries("wrongs", "uid", uid).size());
		assertNotNull(find("wrongs", "uid", uid, "item_id", "7002"));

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
		pick(list, 2);
		assertEquals("课程开通了才能继续做题哦", toast());
		assertNull(shadowOf(chapters).getNextStartedActivity());
		pick(list, 0);
		ChapterHomeworkAct homework = follow(chapters);
		assertEquals("311", homework.getIntent().getStringExtra("id"));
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
		click(homework.findViewById(R.id.ll_collection));
		assertEquals("已收藏", state.getText().toString());
		assertEquals("3", find("favorites", "uid", uid).get("type").getAsString());
		click(homework.findViewById(R.id.ll_collection));
		assertEquals("未收藏", state.getText().toString());
		assertNull(find("favorites", "uid", uid));
		click(homework.findViewById(R.id.ll_collection));
		JsonObject paperQuestion = JsonParser.parseString("{\"item_id\":\"8001\",\"type\":\"2\",\"time\":\"2024-05-01 10:00:00\"}").getAsJsonObject();
		paperQuestion.addProperty("uid", uid);
		server.store("favorites").add(paperQuestion);

		// numeric option ids, one inside the answer's: 1, 2, 3 and 11, the answer 11 (D)
		JsonObject question = server.seed().getAsJsonArray("chapters").get(0).getAsJsonObject().getAsJsonArray("questions").get(0).getAsJsonObject();
		JsonObject kept = question.deepCopy();
		String[] ids = {"1", "2", "3", "11"};
		for (int i = 0; i < ids.length; i++) {
			question.getAsJsonArray("options").get(i).getAsJsonObject().addProperty("id", ids[i]);
		}
		question.addProperty("answer", "11");
		Activity collection = fromTab(2, R.id.ll_collection);
		question.add("options", kept.get("options"));
		question.add("answer", kept.get("answer"));
		ViewPager pager = (ViewPager) collection.findViewById(R.id.pager);
		assertTrue(texts(page(pager, 0)).contains("(单项选择题)会计的基本职能是（ ）。"));
		click(collection.findViewById(R.id.btn_done));
		assertTrue(texts(page(pager, 1)).contains("2023年初级会计实务真题"));
		pick(rows(page(pager, 0)), 1);
		CollectionHomeworkAct one = follow(collection);
		assertTrue(texts(one).contains("1.会计的基本职能是（ ）。"));
		assertEquals("D", text(one, R.id.tv_answer));
		click(one.findViewById(R.id.ll_collection));
		assertEquals("取消收藏成功", toast());
		assertEquals("8001", find("favorites", "uid", uid).get("item_id").getAsString());
	}

	private static void record(String uid, String id, String paperId, String name, String type, String status, String answers) {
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
		ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
		settle();
		c.recreate();
		settle();
		return c.get();
	}

	@Test
	public void answerRecords() {
		String uid = login("13800001103");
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
		View unanswered = page((ViewPager) page((ViewPager) done.findViewById(R.id.pager), 3).findViewById(R.id.pager), 1);
		assertEquals("A", ((TextView) unanswered.findViewById(R.id.tv_answer)).getText().toString());
		assertEquals("", ((TextView) unanswered.findViewById(R.id.tv_answer_you)).getText().toString());

		click(records.findViewById(R.id.btn_done));
		// the chapter with 8 more questions: of its 13 pages the pager keeps 10 on each side
		JsonArray chapter = server.seed().getAsJsonArray("chapters").get(0).getAsJsonObject().getAsJsonArray("questions");
		for (int i = 1; i <= 8; i++) {
			JsonObject more = chapter.get(0).getAsJsonObject().deepCopy();
			more.addProperty("id", "790" + i);
			chapter.add(more);
		}
		pick(rows(page(pager, 1)), 1);
		ProblemAtelicAct atelic = follow(records);
		while (chapter.size() > 5) {
			chapter.remove(5);
		}
		ViewPager questions = (ViewPager) atelic.findViewById(R.id.pager);
		assertEquals(1, questions.getCurrentItem());
		answer(page(questions, 1), A, B);
		// to the last page and back: page 1 is built again and still counts as wrong
		questions.setCurrentItem(12, false);
		settle();
		questions.setCurrentItem(1, false);
		settle();
		answer(page(questions, 2), A);
		click(atelic.findViewById(R.id.tv_add));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		assertEquals("提交成功", toast());
		assertTrue(atelic.isFinishing());
		JsonObject answers = find("records", "uid", uid, "id", "5001").getAsJsonObject("answers");
		assertEquals("7002A,7002B", answers.get("7002").getAsString());
		assertNotNull(find("wrongs", "uid", uid, "item_id", "7002"));

		click(records.findViewById(R.id.btn_close));
		pick(rows(page(pager, 2)), 1);
		ProblemCloseDetailskAct detail = turned(records, ProblemCloseDetailskAct.class);
		assertTrue(texts(detail).contains("1.会计主体一定是法律主体。"));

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
}
