/*
 * Lists exam papers of one kind, picked by the "type" intent extra, and lets the user narrow the
 * list by subject and year through two drop-down grid panels. onCreate binds the views and hands
 * three shared lists (papers, subjects, years) to their adapters. It then starts an unfiltered
 * paper load and a subject/year load. Picking a grid item stores subjectId or yearValue, closes
 * its panel and starts a filtered paper load. Each AsyncTask builds a request map and calls the
 * API in doInBackground, then in onPostExecute clears and refills its shared list and notifies the
 * adapter; the list objects themselves are never reassigned.
 */
package com.drarovik.main.question;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovik.main.adapter.SubjectGridAdapter;
import com.drarovik.main.adapter.YearGridAdapter;
import com.drarovik.main.adapter.PaperListAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperTypeResult;
import com.drarovik.main.retrofit.result.PaperTypeYearResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 历年真题和模拟题列表页并且包括筛选功能
 */
public class SimulationAct extends BaseActivity {

    /**
     * Read from the intent in onCreate and sent as the "type" parameter on every request and to
     * the details screen; only "1" and "2" set a title, any other value leaves the layout's title
     * text as it is.
     */
    private String type = "";// 1-历年真题；2-模拟试题
    private TextView titleView;    // 标题栏文字控件
    private ImageView downloadIcon;    // 标题栏下载按钮
    private RelativeLayout subjectsToggle;    // 科目切换
    private RelativeLayout yearToggle;    // 年份切换
    private ImageView subjectArrow;    // 科目右箭头
    private ImageView yearArrow;    // 年份右箭头
    private TextView subjectNameView;    // 当前的科目名称
    private TextView yearNameView;    // 当前的年份
    private TextView emptyView;    // 数据为空文字
    private ListView paperList;    // 试卷列表控件
    private LinearLayout stylePanel;    // 科目列表面板
    private LinearLayout yearPanel;    // 年份列表控件
    private GridView subjectGrid;    // 科目下拉框
    private GridView yearGrid;    // 年份下拉框
    private PaperListAdapter paperAdapter;    // 试卷集合适配器
    /**
     * Flattened papers from every result group of the latest load; backs paperAdapter, and the row
     * click handler indexes into it by list position.
     */
    private List<PaperTypeResult.Papers> papers = new ArrayList<>();
    /**
     * Filled only by YearLoadTask from the same response as years, and read by position when a
     * subject grid cell is clicked.
     */
    private List<PaperTypeYearResult.Subject> subjects = new ArrayList<>();
    private List<PaperTypeYearResult.YearList> years = new ArrayList<>();
    private SubjectGridAdapter subjectAdapter;
    private YearGridAdapter yearAdapter;
    /**
     * True while the subject panel is hidden and its arrow rests at 0°; each open/close path and
     * the grid click update it, so the next toggle click rotates the arrow the right way.
     */
    private boolean subjectCollapsed = true;
    private boolean yearCollapsed = true;
    /**
     * Empty means no "id" parameter is sent; once a subject is picked it keeps that subject_id,
     * including the id of the "全部" entry.
     */
    private String subjectId = "";
    /**
     * Empty until a year is picked, so no "year" is sent at first; afterwards it is "-1" for the
     * "全部" entry or the year text, e.g. picking "2019" sends year=2019.
     */
    private String yearValue = "";

    @Override
    protected int getContentView() {
        return R.layout.layout_question_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before any task starts, since all three requests and the title choice
        // depend on it.
        type = getIntent().getStringExtra("type");
        titleView = (TextView) findViewById(R.id.tv_top_name);
        downloadIcon = (ImageView) findViewById(R.id.iv_xiazai);
        subjectsToggle = (RelativeLayout) findViewById(R.id.rl_subjects);
        yearToggle = (RelativeLayout) findViewById(R.id.rl_year);
        subjectArrow = (ImageView) findViewById(R.id.iv_subjects);
        yearArrow = (ImageView) findViewById(R.id.iv_year);
        subjectNameView = (TextView) findViewById(R.id.tv_name);
        yearNameView = (TextView) findViewById(R.id.tv_year_name);
        emptyView = (TextView) findViewById(R.id.tv_show);
        paperList = (ListView) findViewById(R.id.listView);
        stylePanel = (LinearLayout) findViewById(R.id.ll_style_layout);
        // Raises the panel above its sibling views so that, once made visible, it draws over the
        // paper list instead of behind it.
        stylePanel.bringToFront();
        subjectGrid = (GridView) findViewById(R.id.gridView);
        yearPanel = (LinearLayout) findViewById(R.id.ll_year_layout);
        // Same z-order raise for the year panel, which shares the list area with the subject
        // panel.
        yearPanel.bringToFront();
        yearGrid = (GridView) findViewById(R.id.gridViewYear);

        paperAdapter = new PaperListAdapter(this, papers);
        paperList.setAdapter(paperAdapter);
        paperList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into papers because the adapter is built on that same
                // list.
                PaperTypeResult.Papers paper = papers.get(position);
                Bundle params = new Bundle();
                params.putString("paper_id", paper.paper_id);
                params.putString("type", type);
                // The details screen gets the paper id plus the list type, so it can call the
                // matching API for real or mock papers.
                openActivity(SimulationDetailsAct.class, params);
            }
        });
        subjectAdapter = new SubjectGridAdapter(this, subjects);
        subjectGrid.setAdapter(subjectAdapter);
        yearAdapter = new YearGridAdapter(this, years);
        yearGrid.setAdapter(yearAdapter);

        // "1" gets the real-exam title and "2" the mock-exam title.
        if ("1".equals(type)) {
            titleView.setText("历年真题");
        } else if ("2".equals(type)) {
            titleView.setText("模拟试题");
        }

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                SimulationAct.this.finish();
            }
        });
        // 切换试卷列表的下载按钮显示
        downloadIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The download toggle state lives in the adapter; flipping it changes only how
                // rows are drawn, not which papers are listed.
                paperAdapter.setShowDownload(!paperAdapter.isShowDownload());
            }
        });

        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaperTypeYearResult.Subject subject = subjects.get(position);
                subjectAdapter.setSelectedPosition(position);
                // The "全部" entry restores the placeholder label, but its subject_id still becomes
                // the filter below.
                if ("全部".equals(subject.subname)) {
                    subjectNameView.setText("科目");
                } else {
                    subjectNameView.setText(subject.subname);
                }
                subjectId = subject.subject_id;
                // Resetting the flag here keeps it matched with the panel hidden at the end of
                // this handler, so the next toggle click opens the panel.
                subjectCollapsed = true;
                subjectNameView.setTextColor(Color.parseColor("#333333"));
                // Rotates the arrow back from 180° to 0° about its centre; fillAfter keeps the end
                // angle after the 500 ms animation ends.
                RotateAnimation arrowAnimation = new RotateAnimation(180f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation.setDuration(500);
                arrowAnimation.setFillAfter(true);
                subjectArrow.startAnimation(arrowAnimation);
                stylePanel.setVisibility(View.GONE);

                // The new load uses both subjectId and yearValue, so a year chosen earlier still
                // applies when the subject changes.
                LoadingDialogUtil.getInstance().show(SimulationAct.this, getString(R.string.tips_loadind));
                new PaperLoadTask().execute();
            }
        });
        yearGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaperTypeYearResult.YearList year = years.get(position);
                yearAdapter.setSelectedPosition(position);
                // "-1" is the year value sent for the all-years entry, unlike the subject side,
                // which sends the entry's own id.
                if ("全部".equals(year.year)) {
                    yearValue = "-1";
                    yearNameView.setText("年份");
                } else {
                    yearValue = year.year;
                    yearNameView.setText(year.year);
                }
                yearCollapsed = true;
                yearNameView.setTextColor(Color.parseColor("#333333"));
                RotateAnimation arrowAnimation = new RotateAnimation(180f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                arrowAnimation.setDuration(500);
                arrowAnimation.setFillAfter(true);
                yearArrow.startAnimation(arrowAnimation);
                yearPanel.setVisibility(View.GONE);

                LoadingDialogUtil.getInstance().show(SimulationAct.this, getString(R.string.tips_loadind));
                // Same reload as for a subject pick, combining the new year with the current
                // subjectId.
                new PaperLoadTask().execute();
            }
        });
        subjectsToggle.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Opening: highlights the label, turns the arrow from 0° to 180° and shows the
                // grid; clicking again runs the closing branch.
                if (subjectCollapsed) {
                    subjectCollapsed = false;
                    subjectNameView.setTextColor(Color.parseColor("#fe6e5d"));
                    RotateAnimation arrowAnimation = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation.setDuration(500);
                    arrowAnimation.setFillAfter(true);
                    subjectArrow.startAnimation(arrowAnimation);
                    stylePanel.setVisibility(View.VISIBLE);
                } else {
                    subjectCollapsed = true;
                    subjectNameView.setTextColor(Color.parseColor("#333333"));
                    RotateAnimation arrowAnimation = new RotateAnimation(180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation.setDuration(500);
                    arrowAnimation.setFillAfter(true);
                    subjectArrow.startAnimation(arrowAnimation);
                    stylePanel.setVisibility(View.GONE);
                }
                // Opening or closing the subject panel also closes an open year panel, so at most
                // one drop-down shows at a time.
                if (!yearCollapsed) {
                    yearCollapsed = true;
                    yearNameView.setTextColor(Color.parseColor("#333333"));
                    RotateAnimation arrowAnimation = new RotateAnimation(180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation.setDuration(500);
                    arrowAnimation.setFillAfter(true);
                    yearArrow.startAnimation(arrowAnimation);
                    yearPanel.setVisibility(View.GONE);
                }
            }
        });
        yearToggle.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same open/close cycle as the subject toggle, applied to the year panel, arrow
                // and label.
                if (yearCollapsed) {
                    yearCollapsed = false;
                    yearNameView.setTextColor(Color.parseColor("#fe6e5d"));
                    RotateAnimation arrowAnimation = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation.setDuration(500);
                    arrowAnimation.setFillAfter(true);
                    yearArrow.startAnimation(arrowAnimation);
                    yearPanel.setVisibility(View.VISIBLE);
                } else {
                    yearCollapsed = true;
                    yearNameView.setTextColor(Color.parseColor("#333333"));
                    RotateAnimation arrowAnimation = new RotateAnimation(180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation.setDuration(500);
                    arrowAnimation.setFillAfter(true);
                    yearArrow.startAnimation(arrowAnimation);
                    yearPanel.setVisibility(View.GONE);
                }
                // Mirror of the subject toggle: any click here also closes an open subject panel,
                // keeping both collapsed flags in step with what is shown.
                if (!subjectCollapsed) {
                    subjectCollapsed = true;
                    subjectNameView.setTextColor(Color.parseColor("#333333"));
                    RotateAnimation arrowAnimation = new RotateAnimation(180f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    arrowAnimation.setDuration(500);
                    arrowAnimation.setFillAfter(true);
                    subjectArrow.startAnimation(arrowAnimation);
                    stylePanel.setVisibility(View.GONE);
                }
            }
        });

        // Both initial tasks start here under one loading dialog; each task calls dismiss on the
        // same LoadingDialogUtil instance when it completes.
        LoadingDialogUtil.getInstance().show(SimulationAct.this, getString(R.string.tips_loadind));
        // Sends no subject or year filter, so the first list shows every paper of this type.
        new AllPaperLoadTask().execute();
        // Fills both the subject grid and the year grid from a single response.
        new YearLoadTask().execute();
    }

    /************************内部类start*****************************/

    /**
     * 试卷列表集合加载异步线程（按科目和年份筛选）
     */
    private class PaperLoadTask extends AsyncTask<String, Void, List<PaperTypeResult>> {

        /**
         * Written in doInBackground on a failed response and read in onPostExecute; AsyncTask runs
         * these in order, so the read sees the write.
         */
        private String errorMessage = "";

        @Override
        protected List<PaperTypeResult> doInBackground(String... params) {
            return loadPapers(params);
        }

        @Override
        protected void onPostExecute(List<PaperTypeResult> result) {
            // Runs on the main thread, which is the only place the shared papers list is changed.
            showPapers(result);
        }

        // 异步加载数据
        protected List<PaperTypeResult> loadPapers(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                final App app = (App) getApplicationContext();
                // Returning null here leaves errorMessage empty, so showPapers shows no toast and
                // only clears the list and shows the empty view.
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> args = new HashMap<>();
                args.put("uid", App.getUid());
                args.put("examid", App.getExamId());
                args.put("type", type);
                // Filters go in only when set, e.g. with subjectId "" and yearValue "-1" the
                // request has uid, examid, type and year=-1 but no id.
                if (!StringUtils2.isEmpty(subjectId)) {
                    args.put("id", subjectId);
                }
                if (!StringUtils2.isEmpty(yearValue)) {
                    args.put("year", yearValue);
                }
                // The call runs on this background thread and its response is parsed as an array
                // of PaperTypeResult groups, each holding its own papers.
                JSONCallback callback = new APIUtils.RequestBuilder<>(null, PaperTypeResult[].class)
                        .request(getResources(), R.string.api_paper_url, args, SimulationAct.this);
                if (callback.getSuccess()) {
                    // Success returns a fixed-size list view over the parsed array; it is only
                    // read afterwards.
                    return Arrays.asList((PaperTypeResult[]) callback.getData());
                }
                // The server message is kept for a toast; the method then falls through and
                // returns null.
                errorMessage = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        protected void showPapers(List<PaperTypeResult> result) {
            LogUtil.debug("前台数据处理...");
            // Dismissed before any list work, so the dialog closes even when the result is null.
            LoadingDialogUtil.getInstance().dismiss();
            if (StringUtils.isNotBlank(errorMessage)) {
                ToastUtil.show("" + errorMessage);
            }
            // Clearing first means a failed or empty filtered load shows an empty list rather than
            // the previous results.
            if (papers.size() > 0) {
                papers.clear();
            }
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    // Groups whose papers field is null add nothing; every other group's papers
                    // are appended in response order.
                    if (result.get(i).papers != null && !"null".equals(result.get(i).papers)) {
                        papers.addAll(result.get(i).papers);
                    }
                }
            }
            paperAdapter.notifyDataSetChanged();
            // The empty-state text shows only when no group added a paper, e.g. two groups with 0
            // papers each.
            emptyView.setVisibility(papers.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 试卷集合加载异步线程
     */
    private class AllPaperLoadTask extends AsyncTask<String, Void, List<PaperTypeResult>> {

        private String errorMessage = "";

        @Override
        protected List<PaperTypeResult> doInBackground(String... params) {
            // Same flow as PaperLoadTask except that no subject or year filter is sent.
            return loadAllPapers(params);
        }

        @Override
        protected void onPostExecute(List<PaperTypeResult> result) {
            showAllPapers(result);
        }

        // 异步加载数据
        protected List<PaperTypeResult> loadAllPapers(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                final App app = (App) getApplicationContext();
                // No context or no network returns null, which leaves the list empty with the
                // empty view shown.
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> args = new HashMap<>();
                args.put("uid", App.getUid());
                args.put("examid", App.getExamId());
                args.put("type", type);
                // Only uid, examid and type are sent, so the server returns every paper group for
                // this type.
                JSONCallback callback = new APIUtils.RequestBuilder<>(null, PaperTypeResult[].class)
                        .request(getResources(), R.string.api_paper_url, args, SimulationAct.this);
                if (callback.getSuccess()) {
                    return Arrays.asList((PaperTypeResult[]) callback.getData());
                }
                errorMessage = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * Refills the list the same way as showPapers but shows no toast on failure.
         */
        protected void showAllPapers(List<PaperTypeResult> result) {
            LogUtil.debug("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            if (papers.size() > 0) {
                papers.clear();
            }
            if (result != null && result.size() > 0) {
                // Every group is merged; groups with a null list are skipped.
                for (int i = 0; i < result.size(); i++) {
                    // Every group with a non-null list is merged, in response order, into the
                    // single flat papers list.
                    if (result.get(i).papers != null) {
                        papers.addAll(result.get(i).papers);
                    }
                }
            }
            paperAdapter.notifyDataSetChanged();
            emptyView.setVisibility(papers.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 年份列表集合加载异步线程
     */
    private class YearLoadTask extends AsyncTask<String, Void, PaperTypeYearResult> {

        /**
         * Set when the year request fails; showYears only logs it.
         */
        private String errorMessage = "";

        @Override
        protected PaperTypeYearResult doInBackground(String... params) {
            return loadYears(params);
        }

        @Override
        protected void onPostExecute(PaperTypeYearResult result) {
            showYears(result);
        }

        // 异步加载数据
        protected PaperTypeYearResult loadYears(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                final App app = (App) getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> args = new HashMap<>();
                args.put("examid", App.getExamId());
                args.put("type", type);
                args.put("uid", App.getUid());
                // Parsed as one object rather than an array, because one response carries both the
                // year list and the subject list.
                JSONCallback callback = new APIUtils.RequestBuilder<>(null, PaperTypeYearResult.class)
                        .request(getResources(), R.string.api_paper_year_url, args, SimulationAct.this);
                if (callback.getSuccess()) {
                    return (PaperTypeYearResult) callback.getData();
                }
                errorMessage = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        protected void showYears(PaperTypeYearResult result) {
            LogUtil.debug("前台数据处理...");
            // Also dismisses the shared loading dialog, which may already be closed by the paper
            // task.
            LoadingDialogUtil.getInstance().dismiss();
            if (StringUtils.isNotBlank(errorMessage)) {
                LogUtil.debug("年份..." + errorMessage);
            }
            // Both lists are cleared together, so a null result or failed response leaves both
            // grids empty.
            if (years.size() > 0) {
                years.clear();
            }
            if (subjects.size() > 0) {
                subjects.clear();
            }
            if (result != null) {
                // Either field may be absent; each is copied only when non-null.
                if (result.year != null) {
                    years.addAll(result.year);
                }
                if (result.subject != null) {
                    subjects.addAll(result.subject);
                }
            }
            // Both grids are refreshed after the refill, since their adapters read the subjects
            // and years lists filled above.
            subjectAdapter.notifyDataSetChanged();
            yearAdapter.notifyDataSetChanged();
        }
    }

    /************************内部类end*****************************/
}
