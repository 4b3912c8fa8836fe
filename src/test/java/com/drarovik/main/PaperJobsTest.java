package com.drarovik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.main.data.PaperDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.question.ChapterHomeworkAct;
import com.drarovik.main.question.OfflineAct;
import com.drarovik.main.question.SimulationAct;
import com.drarovik.main.question.SimulationDetailsAct;
import com.drarovik.main.retrofit.result.PaperTypeYearResult;
import com.drarovik.main.utils.ConfigStore;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 22-25: past and mock papers, practice and exam modes, offline papers. */
public class PaperJobsTest extends JobTestBase {

	/** A logged-in user on exam 1 opens the papers list of the given kind, as the Question tab does. */
	private SimulationAct papers(String type) {
		// The papers list reads the chosen exam from this key, so it is set before open() and the
		// first load already asks for exam 1.
		login("13800001201");
		ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.drarovik.main.jsxtexamid", "1");
		return open(SimulationAct.class, new Intent().putExtra("type", type));
	}

	private static View row(ListView list, int position) {
		// A ListView makes its row views only during layout, so it is measured and laid out at a
		// fixed 480x1600 before a row is taken.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children are indexed from the first visible row: position 3 with row 2 at the top is
		// child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens the paper at {@code position} of the list and its details. */
	private SimulationDetailsAct details(SimulationAct list, int position) {
		pick((ListView) list.findViewById(R.id.listView), position);
		return follow(list);
	}

	private static ActivityController<ChapterHomeworkAct> answering(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// built only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<ChapterHomeworkAct> c = Robolectric.buildActivity(ChapterHomeworkAct.class, next).setup();
		settle();
		return c;
	}

	/** Starts the exam from {@code details} with no time left and hands in at 00:00 with nothing answered; what the result screen shows. */
	private static List<String> runOut(Activity details) {
		click(details.findViewById(R.id.tv_the_test));
		// peek, not get, leaves the intent queued for answering(); "time" 0 lets the countdown
		// reach 00:00 without waiting out a real exam.
		shadowOf(details).peekNextStartedActivity().putExtra("time", 0);
		ActivityController<ChapterHomeworkAct> c = answering(details);
		// The time-up dialog is looked for only after the clock shows 00:00.
		await(() -> "00:00".equals(text(c.get(), R.id.tv_the_countdown)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您的答题时间结束,是否提交试卷?"));
		click(dialog.findViewById(R.id.tv_sure));
		List<String> shown = texts(follow(c.get()));
		c.pause().stop().destroy();
		return shown;
	}

	/** The exam clock of {@code act} in seconds. */
	private static int seconds(ChapterHomeworkAct act) {
		String[] clock = text(act, R.id.tv_the_countdown).split(":");
		// "MM:SS" to seconds: "89:57" is 89 * 60 + 57 = 5397. Minutes above 59 parse the same way.
		return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
	}

	private static ListView year(SimulationAct list, String year) {
		// The year grid is read only after the year button opens it.
		click(list.findViewById(R.id.rl_year));
		GridView years = (GridView) list.findViewById(R.id.gridViewYear);
		for (int i = 0; i < years.getCount(); i++) {
			if (year.equals(((PaperTypeYearResult.YearList) years.getItemAtPosition(i)).year)) {
				// Every cell whose year matches is clicked, with a null view and position and id
				// both i; if none matches, nothing is clicked and the list stays as it was.
				years.performItemClick(null, i, i);
			}
		}
		// The filtered list is loaded only after settling, so the count is read after this.
		settle();
		return (ListView) list.findViewById(R.id.listView);
	}

	/** Taps the option rows A to D named by {@code letters} on a question page. */
	private static void tap(View page, String letters) {
		int[] rows = {R.id.activity_prepare_test_layout_a, R.id.activity_prepare_test_layout_b, R.id.activity_prepare_test_layout_c,
				R.id.activity_prepare_test_layout_d};
		for (char letter : letters.toCharArray()) {
			// letter - 'A' indexes rows, so only capitals A to D fit; any other letter throws
			// ArrayIndexOutOfBoundsException. A repeated letter taps its row again.
			click(page.findViewById(rows[letter - 'A']));
		}
	}

	@Test
	public void browsePapers() {
		SimulationAct list = papers("1");
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("历年真题"));
		assertTrue(shown.contains("2023年初级会计实务真题"));
		assertTrue(shown.contains("2022年经济法基础真题"));
		// The mock paper must not appear in the past-paper list of type "1".
		assertFalse(shown.contains("初级会计实务模拟试卷（一）"));

		// year filter: "全部" (all) keeps both, 2022 leaves one
		assertEquals(2, year(list, "全部").getCount());
		assertEquals(1, year(list, "2022").getCount());

		// After the 2022 filter, position 0 is the 2022 paper.
		SimulationDetailsAct details = details(list, 0);
		shown = texts(details);
		assertTrue(shown.toString(), shown.contains("2022年经济法基础真题"));
		assertTrue(shown.contains("类型： 历年真题"));
		assertTrue(shown.contains("单项选择题"));
	}

	@Test
	public void practiceMode() {
		SimulationDetailsAct details = details(papers("2"), 0);
		click(details.findViewById(R.id.tv_practice));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		ChapterHomeworkAct act = c.get();
		List<String> shown = texts(act);
		assertTrue(shown.toString(), shown.contains("练习模式"));
		assertTrue(shown.contains("1.资产负债表的编制依据是（ ）。"));
		// In practice mode the analysis is hidden until an option is picked.
		assertFalse(shown.contains("会计恒等式。"));

		click(act.findViewById(R.id.activity_prepare_test_layout_a));
		shown = texts(act);
		assertTrue(shown.toString(), shown.contains("会计恒等式。"));
		c.pause().stop().destroy();
	}

	@Test
	public void timedExam() {
		SimulationAct list = papers("1");
		SimulationDetailsAct details = details(list, 1);
		click(details.findViewById(R.id.tv_the_test));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		ChapterHomeworkAct act = c.get();
		assertTrue(texts(act).contains("考试模式"));
		String countdown = text(act, R.id.tv_the_countdown);
		// Only the prefix is checked, so any reading from 89:50 to 89:59 passes despite the
		// seconds spent building the screen.
		assertTrue(countdown, countdown.startsWith("89:5"));

		// first question right (A), the true/false one wrong ("正确")
		click(act.findViewById(R.id.activity_prepare_test_layout_a));
		// The pager's second child view, the question next to the first one.
		View second = ((android.view.ViewGroup) act.findViewById(R.id.pager)).getChildAt(1);
		click(second.findViewById(R.id.activity_prepare_test_layout_a));
		// the submit dialog cancelled, the clock still ticks once a second
		click(act.findViewById(R.id.ll_submit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle));
		long start = System.currentTimeMillis();
		int left = seconds(act);
		// Real time passes here: the loop keeps the main looper running for three seconds.
		while (System.currentTimeMillis() - start < 3000) {
			settle();
		}
		// The clock must not run fast: after 3,200 ms at most 4 seconds may be gone.
		assertTrue(left - seconds(act) <= (System.currentTimeMillis() - start) / 1000 + 1);
		click(act.findViewById(R.id.ll_submit));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.tv_sure));

		// a past paper's result shows the rate; the server keeps the score
		Activity result = follow(act);
		List<String> shown = texts(result);
		// One of two answered right is 50%; the finished record (status "1") holds the score as
		// "50".
		assertTrue(shown.toString(), shown.contains("50%"));
		JsonObject record = find("records", "paper_id", "402", "status", "1");
		assertEquals("50", record.get("score").getAsString());
		Activity records = open(com.drarovik.main.question.ProblemRecordAct.class, new Intent());
		assertTrue(texts(records).contains("2022年经济法基础真题"));
		c.pause().stop().destroy();
	}

	@Test
	public void timedExamRunsOut() {
		List<String> shown = runOut(details(papers("1"), 1));
		assertTrue(shown.toString(), shown.contains("0%"));
		// With nothing answered the record stays unfinished (status "0") with score "0".
		JsonObject record = find("records", "paper_id", "402", "status", "0");
		assertEquals("0", record.get("score").getAsString());
	}

	@Test
	public void examMarksSharedStemMultipleChoice() {
		SimulationDetailsAct details = details(papers("1"), 0);
		click(details.findViewById(R.id.tv_the_test));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		// turned: the pages, rebuilt by the system, keep their questions
		c.recreate();
		settle();
		ChapterHomeworkAct act = c.get();
		assertTrue(texts(act).contains("1.企业库存现金清查采用的方法是（ ）。"));
		// the shared stem's second question: A,B of the answer A,B,C
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// Page 3 of the outer pager is a shared stem with its own inner pager; index 1 of that is
		// its second question.
		ViewPager children = (ViewPager) page(pager, 3).findViewById(R.id.pager);
		assertTrue(texts(page(children, 1)).contains("(多项选择题)2.下列税费应计入相关成本的有（ ）。"));
		click(page(children, 1).findViewById(R.id.activity_prepare_test_layout_a));
		click(page(children, 1).findViewById(R.id.activity_prepare_test_layout_b));
		click(act.findViewById(R.id.ll_submit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		List<String> shown = texts(follow(act));
		// Two of three right answers is not counted as right.
		assertTrue(shown.toString(), shown.contains("0%"));
		c.pause().stop().destroy();
	}

	@Test
	public void offlinePapers() throws Exception {
		SimulationAct list = papers("1");
		click(list.findViewById(R.id.iv_xiazai));
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// Row 0 is the paper 401, which is stored on the device by this click.
		click(row(rows, 0).findViewById(R.id.iv_xiazai)); // a paper with a shared stem and its children
		assertTrue(new PaperDao().isPaperExists("401"));
		ImageView icon = (ImageView) row(rows, 0).findViewById(R.id.iv_xiazai);
		// Once saved, the row's icon comes from app_choice2_c.
		assertEquals(R.drawable.app_choice2_c, shadowOf(icon.getDrawable()).getCreatedFromResId());

		OfflineAct offline = open(OfflineAct.class, new Intent());
		ListView saved = (ListView) offline.findViewById(R.id.listView);
		assertTrue(texts(saved).toString(), texts(saved).contains("2023年初级会计实务真题"));

		// without the network nothing reaches the server: the paper comes from the device
		android.net.NetworkInfo online = network(null);
		pick(saved, 0);
		SimulationDetailsAct details = follow(offline);
		assertTrue(texts(details).contains("离线状态下暂无..."));
		click(details.findViewById(R.id.tv_practice));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		List<String> shown = texts(c.get());
		assertTrue(shown.toString(), shown.contains("1.企业库存现金清查采用的方法是（ ）。"));
		c.pause().stop().destroy();

		click(offline.findViewById(R.id.tv_show));
		click(row(saved, 0).findViewById(R.id.iv_del));
		click(offline.findViewById(R.id.tv_del));
		// With its only paper deleted, the offline screen shows its empty message.
		assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_misg_show).getVisibility());
		assertFalse(new PaperDao().isPaperExists("401"));

		// downloaded again, its multiple-choice question has its 4 options, none left over
		network(online);
		// rows still belongs to the papers list, so this downloads paper 401 a second time.
		click(row(rows, 0).findViewById(R.id.iv_xiazai));
		assertTrue(new PaperDao().isPaperExists("401"));
		network(null);
		offline = open(OfflineAct.class, new Intent());
		pick((ListView) offline.findViewById(R.id.listView), 0);
		details = follow(offline);
		click(details.findViewById(R.id.tv_practice));
		c = answering(details);
		View second = ((android.view.ViewGroup) c.get().findViewById(R.id.pager)).getChildAt(1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.activity_prepare_test_layout_d).getVisibility());
		// A fifth option row exists in the layout and must stay hidden for a four-option question.
		assertEquals(View.GONE, second.findViewById(R.id.activity_prepare_test_layout_e).getVisibility());
		// and each child of its shared stem has its own 4, under its own text
		ViewPager children = (ViewPager) page((ViewPager) c.get().findViewById(R.id.pager), 3).findViewById(R.id.pager);
		assertEquals(View.GONE, page(children, 1).findViewById(R.id.activity_prepare_test_layout_e).getVisibility());
		assertTrue(texts(page(children, 0)).toString(), texts(page(children, 0)).toString().contains("销售商品应确认（ ）。"));
		c.pause().stop().destroy();

		// an offline exam that runs out with nothing answered is scored on the device
		assertTrue(runOut(details).contains("0分"));
	}

	@Test
	public void handInFailsOffline() {
		SimulationDetailsAct details = details(papers("1"), 1);
		click(details.findViewById(R.id.tv_the_test));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		ChapterHomeworkAct act = c.get();
		click(act.findViewById(R.id.activity_prepare_test_layout_a)); // the first of two, right
		android.net.NetworkInfo online = network(null);
		click(act.findViewById(R.id.ll_submit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		// The failed hand-in leaves the test on the answering screen with no result screen
		// started.
		assertEquals("提交失败，请稍后重试", toast());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());

		// handed in again online: the answer given is kept, the paper stays unfinished
		network(online);
		click(act.findViewById(R.id.ll_submit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		// The one answered question was right, so the rate is 100%, while the record stays
		// unfinished because the second was never answered.
		assertTrue(texts(follow(act)).contains("100%"));
		JsonObject record = find("records", "paper_id", "402", "status", "0");
		// Answers are stored as option ids, here "8101A".
		assertEquals("8101A", record.getAsJsonObject("answers").get("8101").getAsString());
		c.pause().stop().destroy();
	}

	@Test
	public void mockExamScore() {
		JsonObject paper = null;
		// If the seed lacks paper 403, paper stays null and the next line throws
		// NullPointerException.
		for (com.google.gson.JsonElement e : server.seed().getAsJsonArray("papers")) {
			if ("403".equals(e.getAsJsonObject().get("paper_id").getAsString())) {
				paper = e.getAsJsonObject();
			}
		}
		// The score is 99 when the paper is opened and 100 only after hand-in, so the "99分" shown
		// must be the score loaded with the paper.
		paper.addProperty("score", "99");
		SimulationDetailsAct details = details(papers("2"), 0);
		click(details.findViewById(R.id.tv_the_test));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		ChapterHomeworkAct act = c.get();
		click(act.findViewById(R.id.activity_prepare_test_layout_a));
		click(page((ViewPager) act.findViewById(R.id.pager), 1).findViewById(R.id.activity_prepare_test_layout_a));
		click(act.findViewById(R.id.ll_submit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		paper.addProperty("score", "100");
		// both of its two questions right: the whole 99
		assertEquals("99分", text(follow(act), R.id.tv_correct));
		c.pause().stop().destroy();
	}

	@Test
	public void examWithoutQuestions() {
		SimulationDetailsAct details = details(papers("1"), 1);
		click(details.findViewById(R.id.tv_the_test));
		// Time 0 and no network only while the screen is built: the questions do not load, and the
		// network is back for the hand-in.
		shadowOf(details).peekNextStartedActivity().putExtra("time", 0);
		android.net.NetworkInfo online = network(null);
		ActivityController<ChapterHomeworkAct> c = answering(details);
		network(online);
		ChapterHomeworkAct act = c.get();
		assertEquals("暂无试题！", text(act, R.id.tv_opt_type));
		click(act.findViewById(R.id.ll_collection));
		assertEquals("暂无试题！", toast());

		// time runs out and the empty paper is handed in: its result, and the review of no questions
		await(() -> "00:00".equals(text(act, R.id.tv_the_countdown)));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
		Activity result = follow(act);
		click(result.findViewById(R.id.tv_check_the_parsing));
		// The review of the empty paper counts 0 questions.
		assertEquals("0", text(follow(result), R.id.tv_size));
		c.pause().stop().destroy();
	}

	@Test
	public void practiceRevealsMultipleChoice() {
		SimulationDetailsAct details = details(papers("1"), 0);
		click(details.findViewById(R.id.tv_practice));
		ActivityController<ChapterHomeworkAct> c = answering(details);
		// turned: the pages, rebuilt by the system, keep their questions and options
		c.recreate();
		settle();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
		assertTrue(texts(c.get()).contains("1.企业库存现金清查采用的方法是（ ）。"));
		// the answer A,B,C of four options shows once each is picked, A picked twice counts once; D after it is not taken
		View multiple = page(pager, 1);
		tap(multiple, "AABCD");
		assertEquals(View.VISIBLE, multiple.findViewById(R.id.ll_analysis).getVisibility());
		assertEquals("A,B,C", ((TextView) multiple.findViewById(R.id.tv_answer_you)).getText().toString());
		// the same in the shared stem's second question
		View child = page((ViewPager) page(pager, 3).findViewById(R.id.pager), 1);
		tap(child, "ABC");
		assertEquals("A,B,C", ((TextView) child.findViewById(R.id.tv_answer)).getText().toString());
		c.pause().stop().destroy();
	}
}
