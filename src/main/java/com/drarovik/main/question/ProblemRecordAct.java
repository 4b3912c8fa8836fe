/*
 * Shows problem records on three swipeable pages with matching tab buttons, plus a filter panel
 * for subject, record type and year. onCreate wires the tabs, pager and filter lists, then starts
 * RecordLoadTask to fetch the subject and year lists and fills the fixed type list. Tapping the
 * editor button opens the panel; tapping again closes it and posts a TextState event carrying the
 * chosen filter values. Incoming FlagState events with checked set refresh the pager. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.drarovik.main.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.FragmentListAdapter;
import com.drarovik.main.adapter.RecordSubjectAdapter;
import com.drarovik.main.adapter.RecordTypeAdapter;
import com.drarovik.main.adapter.RecordYearAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.FlagState;
import com.drarovik.main.event.TextState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperTypeYearResult;
import com.drarovik.main.retrofit.result.PaperTypeYearResult.Subject;
import com.drarovik.main.retrofit.result.PaperTypeYearResult.Type;
import com.drarovik.main.retrofit.result.PaperTypeYearResult.YearList;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 习题记录（可筛选）
 */
public class ProblemRecordAct extends BaseActivity {
	/**
	 * True while the filter panel is open; only the editor button's click handler toggles it.
	 */
	private boolean filterActive = false; // 是否启用筛选
	private ViewPager pager;
	private TextView btnOn;
	private TextView btnDone;
	private TextView btnClose;
	private TextView editorView;
	private LinearLayout styleLayout;
	private HorizontalListView subjectList;
	private HorizontalListView typeList;
	private HorizontalListView yearList;

	private List<Subject> subjects = new ArrayList<Subject>();
	private RecordSubjectAdapter subjectAdapter;
	private List<Type> types = new ArrayList<Type>();
	private RecordTypeAdapter typeAdapter;
	private List<YearList> years = new ArrayList<YearList>();
	private RecordYearAdapter yearAdapter;

	/**
	 * These three stay null until the matching list item is tapped, and are posted as-is in
	 * refreshFilter.
	 */
	private String subjectId; // 科目ID
	private String typeId;
	/**
	 * "-1" means all years; otherwise it is the year string from the tapped entry.
	 */
	private String yearValue;

	/**
	 * Runs on the main thread; only events with checked set cause a pager refresh, others are
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handMapEvent(FlagState state) {
		if (state.checked) {
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The isRegistered check keeps a second register call from being made for the same
		// instance.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		pager = (ViewPager) findViewById(R.id.pager);

		btnOn = (TextView) findViewById(R.id.btn_on);
		btnDone = (TextView) findViewById(R.id.btn_done);
		btnClose = (TextView) findViewById(R.id.btn_close);
		editorView = (TextView) findViewById(R.id.tv_editor);

		styleLayout = (LinearLayout) findViewById(R.id.ll_style_layout);
		// Raises the filter panel above its siblings so it is drawn over the pager when visible.
		styleLayout.bringToFront();

		subjectList = (HorizontalListView) findViewById(R.id.horizon_sublist);
		subjectAdapter = new RecordSubjectAdapter(this, subjects);
		subjectList.setAdapter(subjectAdapter);

		typeList = (HorizontalListView) findViewById(R.id.horizon_stype);
		typeAdapter = new RecordTypeAdapter(this, types);
		typeList.setAdapter(typeAdapter);

		yearList = (HorizontalListView) findViewById(R.id.horizon_year);
		yearAdapter = new RecordYearAdapter(this, years);
		yearList.setAdapter(yearAdapter);

		// Tab order matches the fragment order in lists below: index 0 is ProblemRecordFragment2,
		// 1 is ProblemRecordFragment, 2 is ProblemCloseFragment.
		final TextView[] tabs = { btnOn, btnDone, btnClose };
		/** 默认选中的第一个视图 */
		btnOn.setSelected(true);
		pager = (ViewPager) findViewById(R.id.pager);
		// Each tab handler selects the tapped tab, deselects the others and moves the pager to the
		// tapped tab's index; tapping btnDone matches at i = 1 and shows page 1.
		btnOn.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				for (int i = 0; i < tabs.length; i++) {
					if (v.equals(tabs[i])) {
						v.setSelected(true);
						pager.setCurrentItem(i);
					} else {
						tabs[i].setSelected(false);
					}
				}
			}
		});
		btnDone.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				for (int i = 0; i < tabs.length; i++) {
					if (v.equals(tabs[i])) {
						v.setSelected(true);
						pager.setCurrentItem(i);
					} else {
						tabs[i].setSelected(false);
					}
				}
			}
		});
		btnClose.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				for (int i = 0; i < tabs.length; i++) {
					if (v.equals(tabs[i])) {
						v.setSelected(true);
						pager.setCurrentItem(i);
					} else {
						tabs[i].setSelected(false);
					}
				}
			}
		});

		List<Fragment> lists = new ArrayList<Fragment>();
		lists.add(new ProblemRecordFragment2());
		lists.add(new ProblemRecordFragment());
		lists.add(new ProblemCloseFragment());

		FragmentListAdapter adapter = new FragmentListAdapter(
				getSupportFragmentManager(), lists);
		// A limit equal to the page count (3) keeps all three fragments alive while the user
		// switches pages.
		pager.setOffscreenPageLimit(lists.size());
		pager.setAdapter(adapter);

		// Keeps the tab highlight in step when the page changes by swiping rather than by a tab
		// tap.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				for (int i = 0; i < tabs.length; i++) {
					if (index == i) {
						tabs[index].setSelected(true);
					} else
						tabs[i].setSelected(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// When the panel is open, the loading dialog is shown first. Toggling then closes the
		// panel, and refreshFilter posts the filter and dismisses the dialog. Opening the panel
		// shows no dialog.
		editorView.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				if (filterActive){
					LoadingDialogUtil.getInstance().show(ProblemRecordAct.this, "玩命筛选中。。。");
				}
				filterActive = !filterActive;
				refreshFilter();
			}
		});
		findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				finish();
			}
		});
		subjectList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes subjects directly, so the list must match what subjectAdapter
				// was given.
				Subject item = subjects.get(position);
				subjectAdapter.setSelected(position);
				subjectId = item.subject_id;
			}
		});
		typeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Type item = types.get(position);
				typeAdapter.setSelected(position);
				// Type "0" is the "all" entry added by populateTypes; it maps to an empty typeId,
				// meaning no type filter.
				if ("0".equals(item.type_id)) {
					typeId = "";
				} else
					typeId = item.type_id;
			}
		});
		yearList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				YearList item = years.get(position);
				yearAdapter.setSelected(position);
				// The year entry whose text is "全部" (all) maps to "-1"; any other entry passes its
				// year through.
				if ("全部".equals(item.year)) {
					yearValue = "-1";
				} else
					yearValue = item.year;
			}
		});

		// The load runs asynchronously while populateTypes fills the type list right away on the
		// main thread.
		new RecordLoadTask().execute();
		populateTypes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	/**
	 * 切换筛选面板；关闭时发送筛选条件
	 */
	private void refreshFilter() {
		// Opening only shows the panel and relabels the button; filter values are sent only when
		// the panel closes.
		if (filterActive) {
			editorView.setText("确定");
			styleLayout.setVisibility(View.VISIBLE);
		} else {
			// Subject goes in name, type in value and year in remark, so a receiver must read
			// those fields in that order.
			TextState textState = new TextState();
			textState.enabled = true;
			textState.name = subjectId;
			textState.value = typeId;
			textState.remark = yearValue;
			EventBus.getDefault().post(textState);

			editorView.setText("筛选");
			styleLayout.setVisibility(View.GONE);
			LoadingDialogUtil.getInstance().dismiss();
		}
	}

	/**
	 * Rebuilds the four fixed type entries in display order: all ("0"), chapter practice ("3"),
	 * mock exam ("2"), past papers ("1").
	 */
	private void populateTypes() {
		if (types.size() > 0)
			types.clear();
		Type allType = new Type();
		allType.type_id = "0";
		allType.typeName = "全部";
		types.add(allType);

		Type chapterType = new Type();
		chapterType.type_id = "3";
		chapterType.typeName = "章节练习";

		types.add(chapterType);

		Type simulationType = new Type();
		simulationType.type_id = "2";
		simulationType.typeName = "模拟考试";
		types.add(simulationType);

		Type pastPaperType = new Type();
		pastPaperType.type_id = "1";
		pastPaperType.typeName = "历年真题";
		types.add(pastPaperType);
		typeAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_problem_record;
	}

	private class RecordLoadTask extends
			AsyncTask<String, Void, PaperTypeYearResult> {
		/**
		 * Written on the background thread and read in applyResult after the background step has
		 * finished.
		 */
		private String errorMsg = StringUtils.EMPTY;

		@Override
		protected PaperTypeYearResult doInBackground(String... params) {
			try {
				LogUtil.debug("异步线程下载数据...");
				App app = (App) getApplicationContext();
				// A null context or no network ends the task early with null, which applyResult
				// treats like a failed load.
				if (app == null || !app.isNetworkAvailable()) {
					LogUtil.debug("获取上下文失败或网络不可用!");
					return null;
				}
				Map<String, Object> dataParams = new HashMap<String, Object>();
				dataParams.put("examid", App.getExamId());
				dataParams.put("uid", App.getUid());
				JSONCallback callback = new APIUtils.RequestBuilder<PaperTypeYearResult>(
						null, PaperTypeYearResult.class).request(getResources(),
						R.string.api_paper_year_url, dataParams,
						ProblemRecordAct.this);
				if (callback.getSuccess()) {
					return (PaperTypeYearResult) callback.getData();
				} else {
					errorMsg = callback.getMsg();
					LogUtil.debug("下载网络异常:" + callback.getMsg());
				}
			} catch (Exception e) {
				LogUtil.error("异步线程获取科目/年份异常:" + e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(PaperTypeYearResult result) {
			applyResult(result);
		}

		/**
		 * Both lists are cleared before refilling, even on a null result, so a failed load leaves
		 * subject and year lists empty. A null year or subject list inside a result is skipped,
		 * and that list stays empty.
		 */
		protected void applyResult(PaperTypeYearResult result) {
			LogUtil.debug("前台数据处理...");
			LoadingDialogUtil.getInstance().dismiss();
			if (StringUtils.isNotBlank(errorMsg))
				LogUtil.debug("年份/科目..." + errorMsg);
			if (years.size() > 0)
				years.clear();
			if (subjects.size() > 0)
				subjects.clear();
			if (result != null) {
				if (result.year != null) {
					years.addAll(result.year);
				}
				if (result.subject != null) {
					subjects.addAll(result.subject);
				}
			}
			yearAdapter.notifyDataSetChanged();
			subjectAdapter.notifyDataSetChanged();
		}
	}
}
