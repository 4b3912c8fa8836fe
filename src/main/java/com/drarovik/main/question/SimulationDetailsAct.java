/*
 * Shows the details of one exam paper, named by the intent extra "paper_id". Two buttons launch
 * ChapterHomeworkAct to practise the paper (type "2") or sit it as a test (type "3"). onCreate
 * reads the intent, wires the views and buttons, shows a loading dialog and starts
 * PaperInfoLoadTask. The task fetches the paper info off the main thread. showPaper then fills the
 * header and question list and stores the title id, subject, year, name, item count, time and
 * score that both buttons put into their bundles. Until that load succeeds, itemNum is empty, so
 * the buttons take their no-items branch.
 */
package com.drarovik.main.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.adapter.PaperInfoAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperInfoResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 模拟考场详情
 */
public class SimulationDetailsAct extends BaseActivity {

    private TextView nameView;
    private TextView yearView;
    private TextView typeView;
    private TextView scoreView;
    private TextView timeView;
    private TextView participationView;
    private TextView practiceView;
    private TextView theTestView;
    private NonScrollListView listView;
    private PaperInfoAdapter adapter;

    /**
     * Paper category from the intent; "6" means time, score and title come from the caller, and
     * "1" gets a fixed type label.
     */
    private String type = "";
    // 选中考场id
    private String paperId = "";
    /**
     * Backs the adapter; showPaper clears and refills it.
     */
    private List<PaperInfoResult.Info> paperInfos = new ArrayList<PaperInfoResult.Info>();
    /**
     * Filled from the server's title by showPaper and read by the button handlers; they keep their
     * onCreate values if the load fails.
     */
    private String titleId = "";
    private String paperName = "";
    private String itemNum = "";
    private String subjectId = "";
    private String paperYear = "";
    /**
     * Time and total score passed to the test screen; each defaults to 120 when no value is given,
     * and server values replace intent values.
     */
    private int examTime;
    private int totalScore;

    @Override
    protected int getContentView() {
        return R.layout.layout_simulation_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paperId = getIntent().getStringExtra("paper_id");
        type = getIntent().getStringExtra("type");

        // type=6 时时长、分数和标题由调用方传入
        if ("6".equals(type)) {
            // Time must be integer text, e.g. " 90 " gives 90.
            if (!StringUtils2.isEmpty(getIntent().getStringExtra("time"))) {
                examTime = Integer.parseInt(getIntent().getStringExtra("time").trim());
            } else {
                examTime = 120;
            }

            // The score may be decimal and is truncated, e.g. "99.5" gives 99.
            if (!StringUtils2.isEmpty(getIntent().getStringExtra("score"))) {
                totalScore = (int) Double.parseDouble(getIntent().getStringExtra("score").trim());
            } else {
                totalScore = 120;
            }

            // Null when the caller sends no title; a successful load replaces it.
            paperName = getIntent().getStringExtra("paper_title");
        }

        nameView = (TextView) findViewById(R.id.tv_name);
        yearView = (TextView) findViewById(R.id.tv_year);
        typeView = (TextView) findViewById(R.id.tv_type);
        scoreView = (TextView) findViewById(R.id.tv_score);
        timeView = (TextView) findViewById(R.id.tv_time);
        participationView = (TextView) findViewById(R.id.tv_participation);
        practiceView = (TextView) findViewById(R.id.tv_practice);
        theTestView = (TextView) findViewById(R.id.tv_the_test);
        listView = (NonScrollListView) findViewById(R.id.listView);
        adapter = new PaperInfoAdapter(SimulationDetailsAct.this, paperInfos);
        listView.setAdapter(adapter);

        //模拟考场练习
        practiceView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Without a uid the user is sent to log in first.
                if (StringUtils2.isEmpty(App.getUid())) {
                    openActivity(LoginAct.class);
                } else {
                    // An empty or "0" item count means no question count is known: type "6" still
                    // opens the paper by paperId with item_num "0", while any other type only
                    // shows a toast.
                    if (StringUtils2.isEmpty(itemNum) || "0".equals(itemNum)) {
                        if ("6".equals(type)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", paperId);
                            bundle.putString("name", paperName);
                            bundle.putString("item_num", "0");
                            bundle.putString("type", "2");
                            bundle.putString("typeTopic", type);
                            openActivity(ChapterHomeworkAct.class, bundle);
                        } else {
                            ToastUtil.show("");
                        }
                    } else {
                        // With a known count the practice screen gets the server's title id rather
                        // than paperId, together with subject, year and count.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", titleId);
                        bundle.putString("subject_id", subjectId);
                        bundle.putString("year", paperYear);
                        bundle.putString("name", paperName);
                        bundle.putString("item_num", itemNum);
                        bundle.putString("type", "2");
                        bundle.putString("typeTopic", type);
                        openActivity(ChapterHomeworkAct.class, bundle);
                    }

                }
            }
        });

        // 模拟考场考试
        theTestView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (StringUtils2.isEmpty(App.getUid())) {
                    openActivity(LoginAct.class);
                } else {
                    // Same choice as for practice, but the bundle uses type "3" and also carries
                    // the time and score as ints.
                    if (StringUtils2.isEmpty(itemNum) || "0".equals(itemNum)) {
                        if ("6".equals(type)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", paperId);
                            bundle.putString("name", paperName);
                            bundle.putString("item_num", "0");
                            bundle.putString("type", "3");
                            bundle.putInt("time", examTime);
                            bundle.putInt("score", totalScore);
                            bundle.putString("typeTopic", type);
                            openActivity(ChapterHomeworkAct.class, bundle);
                        } else {
                            ToastUtil.show("");
                        }

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", titleId);
                        bundle.putString("subject_id", subjectId);
                        bundle.putString("year", paperYear);
                        bundle.putString("name", paperName);
                        bundle.putString("item_num", itemNum);
                        bundle.putString("type", "3");
                        bundle.putString("typeTopic", type);
                        bundle.putInt("time", examTime);
                        bundle.putInt("score", totalScore);
                        openActivity(ChapterHomeworkAct.class, bundle);
                    }

                }
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        // The dialog opened here is dismissed in showPaper, which runs on every outcome of the
        // task.
        LoadingDialogUtil.getInstance().show(SimulationDetailsAct.this, getString(R.string.tips_loadind));
        new PaperInfoLoadTask().execute();
    }

    private class PaperInfoLoadTask extends AsyncTask<String, Void, PaperInfoResult> {

        /**
         * Written in the background and read in onPostExecute; stays empty when the failure was an
         * exception.
         */
        private String errorMessage = "";

        @Override
        protected PaperInfoResult doInBackground(String... params) {
            return loadPaper(params);
        }

        @Override
        protected void onPostExecute(PaperInfoResult result) {
            showPaper(result);
        }

        protected PaperInfoResult loadPaper(String... params) {
            try {
                LogUtil.log("异步线程下载数据...");
                App app = (App) getApplicationContext();
                // No context or no network yields null with a blank message, so the offline layout
                // appears and no toast is shown.
                if (null == app || !app.isNetworkAvailable()) {
                    LogUtil.log("获取上下文失败或网络不可用!");
                    errorMessage = "";
                    return null;
                }

                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("paper_id", paperId);

                JSONCallback callback = new APIUtils.RequestBuilder<PaperInfoResult>(null,
                        PaperInfoResult.class).request(getResources(), R.string.api_paper_info_url,
                        parameters, SimulationDetailsAct.this);

                // 获取数据成功
                if (callback.getSuccess()) {
                    // The data is cast to the class given to the builder.
                    return (PaperInfoResult) callback.getData();
                } else {
                    errorMessage = callback.getMsg();
                    LogUtil.log("下载网络异常:" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.log("" + e.getMessage(), e);
            }
            return null;
        }

        protected void showPaper(PaperInfoResult result) {
            LogUtil.log("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();

            // Blank messages are skipped, and type "6" screens never show an error toast.
            if (StringUtils.isNotBlank(errorMessage) && !"6".equals(type)) {
                ToastUtil.show("" + errorMessage);
            }

            // Cleared before refilling, so a failed load leaves the question list empty.
            if (paperInfos.size() > 0) {
                paperInfos.clear();
            }

            if (null != result) {
                if (null != result.info && result.info.size() > 0) {
                    paperInfos.addAll(result.info);
                }

                // These fields replace any values from onCreate, including the caller's title for
                // type "6", and feed the button handlers.
                titleId = result.title.id;
                subjectId = result.title.subject_id;
                paperYear = result.title.year;
                LogUtil.log("onPostExecute: \n" + titleId);
                paperName = result.title.name;
                itemNum = result.title.num;
                nameView.setText(result.title.name);
                yearView.setText("" + result.title.year + "");
                if ("1".equals(type)) {
                    typeView.setText("类型： 历年真题");
                } else {
                    typeView.setText("");
                }
                scoreView.setText("" + result.title.score + "");
                timeView.setText("" + result.title.time + "");

                // Server time and score override the intent values, with the same parsing and the
                // same 120 defaults as in onCreate.
                if (!StringUtils2.isEmpty(result.title.time)) {
                    examTime = Integer.parseInt(result.title.time.trim());
                } else {
                    examTime = 120;
                }

                if (!StringUtils2.isEmpty(result.title.score)) {
                    totalScore = (int) Double.parseDouble(result.title.score.trim());
                } else {
                    totalScore = 120;
                }

                // Replacing null with "0" keeps the concatenation below from showing the text
                // null.
                result.title.num = (result.title.num == null) ? "0" : result.title.num;
                participationView.setText("" + result.title.num + "");
            } else {
                // Without a result the header collapses to the offline notice, keeping only the
                // name the caller passed, if any.
                yearView.setText("离线状态下暂无...");
                typeView.setVisibility(View.GONE);
                scoreView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                participationView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(paperName)) {
                    nameView.setText(paperName);
                }
            }

            // Called on both branches so the list also redraws after being emptied.
            adapter.notifyDataSetChanged();
        }
    }
}
