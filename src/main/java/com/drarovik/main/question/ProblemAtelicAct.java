/*
 * Shows the questions of one stored paper record one per page in a ViewPager, with previous and
 * next buttons, a question-type label, a position counter and, in one mode, a submit button.
 * onCreate reads the record, a mode flag and a topic type from the intent, wires the buttons, then
 * starts LoadHomeworkTask, which fills homeworkList and chooses the pager adapter from the mode
 * flag. Answers arrive as SaveQuestionState events on the main thread and accumulate in
 * answeredList. Submitting builds two JSON array strings by concatenation and hands them to two
 * background upload tasks, and only the record upload's result decides whether the screen closes.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.drarovik.main.question;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.question2.ChapterHomeworkIndexPagerAdapter;
import com.drarovik.main.question2.ChapterHomeworkTextPagerAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.FlagState;
import com.drarovik.main.event.SaveQuestionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.retrofit.result.ProblemRecordResult;
import com.drarovik.main.retrofit.result.SaveQuestionInfo;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *     Description: 错过未做
 */
public class ProblemAtelicAct extends BaseActivity {

    /**
     * Replaced in onCreate by the "close" intent extra. Its id drives the question request, its
     * paper_name and num fill the title and total count, and its paper_id, subject_id, type and
     * year go into the record upload.
     */
    private ProblemRecordResult problemRecord = new ProblemRecordResult();
    /**
     * Filled in onHomeworkLoaded and handed to whichever adapter is built. Its size bounds page
     * navigation and is compared with answeredList's size to choose the submit status.
     */
    private List<ChapterHomeworkResult> homeworkList = new ArrayList<ChapterHomeworkResult>();
    /**
     * Created only when questionType is not "0"; nothing else in this class touches it after it is
     * set on the pager.
     */
    private ChapterHomeworkIndexPagerAdapter answerAdapter;//已做答题方式

    /**
     * Created only when questionType is "0"; handMapEvent hands it homeworkList again and
     * refreshes it whenever an event carries data.
     */
    private ChapterHomeworkTextPagerAdapter answerPagerAdapter;//未做答题方式
    //本次作答的list
    public List<SaveQuestionInfo> answeredList = new ArrayList<>();
    //错题list;
    public List<SaveQuestionInfo> wrongAnswerList = new ArrayList<>();

    private LinearLayout showLayout;
    private LinearLayout errorLayout;
    private LinearLayout addLayout;
    private ImageButton leftButton, rightButton;
    private TextView titleText;
    private TextView typeText;//类型
    private TextView showIndexText;//当前数量
    private TextView sizeText;//总数量
    private ViewPager viewPager;
    /**
     * "0" selects answering mode: the submit button is shown, the text adapter is used and the
     * pager opens at the first unanswered question.
     */
    private String questionType = "";//是否未做
    /**
     * Passed to the text adapter and stamped as the type of every wrong-answer record built at
     * submit time.
     */
    private String topicType = "";//类型
    /**
     * Written on the UI thread in the submit click just before SubmitRecordTask starts, then read
     * in its background step: "1" for a finished paper, "2" for a progress save.
     */
    String submitStatus = "";//提交类型（完成或未完成）


    @Override
    protected int getContentView() {
        return R.layout.layout_collection_hmework;

    }

    /**
     * Two independent steps: when the event has data, every answered record whose item id equals
     * event.label is dropped and event.questions appended, so a question's latest answers replace
     * its earlier ones; when hasMore is set, the pager advances one page unless already on the
     * last. With five questions and the pager at index 2, it moves to 3; at index 4 it stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handMapEvent(SaveQuestionState event) {//监听

        if (event.hasData) {
            answerPagerAdapter.setItems(homeworkList);
            answerPagerAdapter.notifyDataSetChanged();
            if (event.questions.size() > 0) {
                if (answeredList.size() > 0) {
                    for (int i = 0; i < answeredList.size(); i++) {
                        // getItem_id() must be non-null for every stored record, since equals is
                        // called on it.
                        if (answeredList.get(i).getItem_id().equals(event.label)) {
                            answeredList.remove(i);
                        }
                    }
                }
                answeredList.addAll(event.questions);
            }
        }
        if (event.hasMore) {
            int index = viewPager.getCurrentItem();
            if (index != homeworkList.size() - 1) {
                viewPager.setCurrentItem(index + 1);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        isHideBar = true;
        super.onCreate(savedInstanceState);
        // Registration is guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(ProblemAtelicAct.this);
        }
        // The record is dereferenced a few lines below for its paper_name, so the intent must
        // carry a ProblemRecordResult under "close".
        problemRecord = (ProblemRecordResult) getIntent().getSerializableExtra("close");
        questionType = getIntent().getStringExtra("type");//是否未做
        topicType = getIntent().getStringExtra("typeTopic");//试题类型
        showLayout = (LinearLayout) findViewById(R.id.ll_show);//内容布局
        titleText = (TextView) findViewById(R.id.tv_name);
        typeText = (TextView) findViewById(R.id.tv_opt_type);
        showIndexText = (TextView) findViewById(R.id.tv_show_size);
        sizeText = (TextView) findViewById(R.id.tv_size);
        viewPager = (ViewPager) findViewById(R.id.pager);
        showLayout.setVisibility(View.GONE);
        titleText.setText(problemRecord.paper_name);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);//错题布局
        errorLayout.setVisibility(View.VISIBLE);
        addLayout = (LinearLayout) findViewById(R.id.tv_add);//交卷
        leftButton = (ImageButton) findViewById(R.id.ib_left);// 上一题
        rightButton = (ImageButton) findViewById(R.id.ib_right);//下一题
        // Matches page index 0; onPageSelected later shows index + 1.
        showIndexText.setText("1");//初始值为1
        // The total comes from the record's num field, not from the number of questions that are
        // loaded later.
        sizeText.setText(problemRecord.num);
        //添加按钮设置可见与不可见
        if ("0".equals(questionType)) {
            // Only answering mode can submit; INVISIBLE rather than GONE keeps the button's space
            // in the layout.
            addLayout.setVisibility(View.VISIBLE);
        } else {
            addLayout.setVisibility(View.INVISIBLE);
        }
        viewPager.setOnPageChangeListener(createPageListener());
        //交卷功能点击事件
        addLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Disabled first so repeated taps cannot open several submit dialogs. It is
                // enabled again on the "do a question first" path and when the upload fails. If
                // homeworkList is empty the button simply stays disabled.
                addLayout.setEnabled(false);
                if (homeworkList.size() > 0) {//试题列表大于0
                    if (answeredList.size() > 0) {
                        showSubmitDialog(true);//提交试卷弹窗
                    } else {
                        addLayout.setEnabled(true);
                        ToastUtil.show("请先做题！");
                    }
                }
            }
        });
        // On the first page only a toast and first-page icons appear. Otherwise the icons set here
        // are replaced once setCurrentItem changes the page, because onPageSelected sets them
        // again for the new position.
        leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                int index = viewPager.getCurrentItem();
                if (index == 0) {
                    ToastUtil.show("已经是第一题了");
                    leftButton.setImageResource(R.drawable.icon_back2);
                    rightButton.setImageResource(R.drawable.icon_right_red);
                } else {
                    //判断是不是最后一题，如果是则按钮改变
                    if (index == homeworkList.size() - 1) {
                        rightButton.setImageResource(R.drawable.icon_right_back);
                        leftButton.setImageResource(R.drawable.icon_left_red);
                    } else {
                        leftButton.setImageResource(R.drawable.icon_left_red);
                        rightButton.setImageResource(R.drawable.icon_right_red);
                    }
                    viewPager.setCurrentItem(index - 1);
                }
            }
        });

        // Mirror of the previous-button logic: on the last index only a toast and last-page icons
        // appear, otherwise the pager moves forward and onPageSelected resets the icons for the
        // new page.
        rightButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                int index = viewPager.getCurrentItem();
                if (index == homeworkList.size() - 1) {
                    ToastUtil.show("已经是最后一题了");
                    rightButton.setImageResource(R.drawable.icon_right_back);//已经是最后一题，则按钮图标更换为disable
                    leftButton.setImageResource(R.drawable.icon_left_red);//上一题按钮更换为可用
                } else {
                    //判断是否为第一题
                    if (index == 0) {
                        leftButton.setImageResource(R.drawable.icon_back2);
                        rightButton.setImageResource(R.drawable.icon_right_red);
                    } else {
                        leftButton.setImageResource(R.drawable.icon_left_red);
                        rightButton.setImageResource(R.drawable.icon_right_red);
                    }
                    viewPager.setCurrentItem(index + 1);
                }
            }
        });

        //关闭试卷
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Closes the screen without saving or uploading anything.
                finish();
            }
        });
        // Dismissed at the end of onHomeworkLoaded, which runs whether the load succeeded or
        // returned null.
        LoadingDialogUtil.getInstance().show(this, getString(R.string.tips_loadind));//弹窗
        new LoadHomeworkTask().execute();//请求列表
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //设置类型
    private void showQuestionType(int index) {
        // index must be a valid position in homeworkList. Types "1" to "7" map to numbered section
        // headings; any other value, including null, leaves the label empty.
        String type = homeworkList.get(index).type;
        String typeStr = "";
        if ("1".equals(type)) {//1是单选题
            typeStr = "一、单项选择题";
        } else if ("2".equals(type)) {//2是多选题
            typeStr = "二、多项选择题";
        } else if ("3".equals(type)) {//3是不定向选择
            typeStr = "三、不定向选择题";
        } else if ("4".equals(type)) {//4是判断题
            typeStr = "四、判断题";
        } else if ("5".equals(type)) {//5是问答题
            typeStr = "五、问答题";
        } else if ("6".equals(type)) {//6是共享题干
            typeStr = "六、共享题干";
        } else if ("7".equals(type)) {//7是共享答案
            typeStr = "七、共享答案";
        }
        typeText.setText(typeStr);
    }

    //页面改变
    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sets the label, icons and counter for the new page. With five questions, index 4
                // takes the last-page branch and the counter shows "5". With a single question,
                // index 0 wins, so the last-page icons never appear.
                int index = viewPager.getCurrentItem();
                showQuestionType(index);
                if (index == 0) {//第一题
                    leftButton.setImageResource(R.drawable.icon_back2);
                    rightButton.setImageResource(R.drawable.icon_right_red);
                } else if (index == homeworkList.size() - 1) {//最后一题
                    rightButton.setImageResource(R.drawable.icon_right_back);
                    leftButton.setImageResource(R.drawable.icon_left_red);
                } else {
                    leftButton.setImageResource(R.drawable.icon_left_red);
                    rightButton.setImageResource(R.drawable.icon_right_red);
                }
                showIndexText.setText(index + 1 + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }


    //提交试卷弹窗
    protected void showSubmitDialog(final boolean cancelable) {
        final Dialog dlg = new Dialog(this, R.style.ChapterDialog);
        dlg.setContentView(R.layout.chapter_dialog);
        TextView title = (TextView) dlg.findViewById(R.id.tv_title);
        TextView content = (TextView) dlg.findViewById(R.id.tv_content);
        title.setText("确定提交");
        content.setText("您要提交本次答题吗？");

        Button sureBtn = (Button) dlg.findViewById(R.id.tv_sure);//确定按钮
        Button cancelBtn = (Button) dlg.findViewById(R.id.tv_cancle);//退出按钮
        sureBtn.setText("提交");
        cancelBtn.setText("退出");

        sureBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dlg.dismiss();//关闭弹窗
                // The loading dialog opened here is closed only in SubmitRecordTask's
                // onPostExecute, on both success and failure.
                LoadingDialogUtil.getInstance().show(ProblemAtelicAct.this, "玩命提交中。。。");//提交中弹窗
                submitStatus = "";
                //判断正误
                //0是错
                String json = "[";
                String errorJson = "[";
                // The click handler opens this dialog only when answeredList is non-empty, so this
                // branch normally runs; otherwise json stays "[", errorJson stays "[" and both are
                // still uploaded.
                if (answeredList.size() > 0 && answeredList != null) {
                    // Built anew on each submit, so a retry after a failed upload sends each once.
                    wrongAnswerList.clear();
                    //获取到绝对是错误的对象
                    for (int i = 0; i < answeredList.size(); i++) {
                        // getIs_correct() must be non-null. Only answers marked "0" become
                        // wrong-answer records, each with status "1", an empty is_correct and
                        // topicType as its type.
                        if (answeredList.get(i).getIs_correct().equals("0")) {
                            SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                            questionInfo.setAnswer(answeredList.get(i).getAnswer());
                            questionInfo.setItem_id(answeredList.get(i).getItem_id());
                            questionInfo.setStatus("1");
                            questionInfo.setUser_id(App.getUid());
                            questionInfo.setIs_correct("");
                            questionInfo.setSubject_id(answeredList.get(i).getSubject_id());
                            questionInfo.setType(topicType);
                            wrongAnswerList.add(questionInfo);
                        }
                    }
                    //完成错题集json
                    for (int i = 0; i < wrongAnswerList.size(); i++) {
                        if (i == wrongAnswerList.size() - 1) {
                            errorJson = errorJson + wrongAnswerList.get(i).toError() + "]";
                        } else {
                            errorJson = errorJson + wrongAnswerList.get(i).toError() + ",";
                        }
                        if (wrongAnswerList.size() == 0) {
                            errorJson = errorJson + "]";
                        }
                    }
                    // Without any wrong answer the loop does not run, so this closes the array as
                    // "[]".
                    if (wrongAnswerList.size() == 0) {
                        errorJson = errorJson + "]";
                    }

                    // Compares list sizes only. With 10 questions and 10 answered records the
                    // paper is sent as finished with status "1"; with 7 records it falls to the
                    // progress save with status "2".
                    if (answeredList.size() >= homeworkList.size()) {//已做完的数量大于或等于总试题数量
                        //完成提交状态
                        submitStatus = "1";
                        json = "[";
                        // Each answered record's toString() text becomes one array element, in
                        // answer order.
                        for (int i = 0; i < answeredList.size(); i++) {
                            if (i == answeredList.size() - 1) {
                                json = json + answeredList.get(i).toString() + "]";
                            } else {
                                json = json + answeredList.get(i).toString() + ",";
                            }
                            if (answeredList.size() == 0) {
                                json = json + "]";
                            }
                        }


                    } else {//保存记录
                        // Status "2" saves progress rather than completing the paper. Every
                        // homework item whose isSelect is "1" is rebuilt as a record with status
                        // "0" and the user's stored u_answer. It replaces any existing answered
                        // record for that item in a copy, so each item id is sent once and a
                        // retry after a failed upload starts again from this session's answers.
                        submitStatus = "2";
                        // Example: answeredList holds records for items A and B, and homework
                        // items B and C have isSelect "1". The copy ends as [A, B', C'], where B'
                        // replaces B and carries the stored u_answer, and json becomes
                        // "[A,B',C']".
                        List<SaveQuestionInfo> records = new ArrayList<>(answeredList);
                        //把未做的 和 err 都添加到完成中，重新拼接json
                        for (int i = 0; i < homeworkList.size(); i++) {
                            if ("1".equals(homeworkList.get(i).getIsSelect())) {//被选中的
                                SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                                questionInfo.setAnswer(homeworkList.get(i).u_answer);
                                questionInfo.setItem_id(homeworkList.get(i).id);
                                questionInfo.setStatus("0");
                                questionInfo.setUser_id(App.getUid());

                                for (int j = 0; j < records.size(); j++) {
                                    if (records.get(j).getItem_id().equals(homeworkList.get(i).id)) {
                                        records.remove(j);//删除
                                    }
                                }
                                records.add(questionInfo);
                            }
                        }
                        // records is non-empty here because answeredList was, so the last
                        // iteration always closes the array.
                        for (int i = 0; i < records.size(); i++) {
                            if (i == records.size() - 1) {
                                json = json + records.get(i).toString() + "]";
                            } else {
                                json = json + records.get(i).toString() + ",";
                            }
                            if (records.size() == 0) {
                                json = json + "]";
                            }
                        }
                    }
                }
                LogUtil.log("json====全部" + json + "\n" + "错题" + errorJson);
                //提交错误题集
                new SubmitErrorItemsTask().execute(errorJson);
                new SubmitRecordTask().execute(json);//提交记录
            }
        });
        cancelBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Leaves the paper without uploading; answers gathered so far are discarded with
                // the activity.
                dlg.dismiss();
                finish();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return cancelable;
            }
        });

        dlg.show();
    }

    //请求提交错误题集
    private class SubmitErrorItemsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in the background step and read only in the log line of onPostExecute.
         */
        private String errorMsg = "";//错误信息

        public SubmitErrorItemsTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return submitErrorItems(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubmitErrorResult(result);
        }


        /**
         * Sends errorJson as "data" together with the user id. It returns true only when the
         * callback reports success; no network, a failed response or any exception all give false,
         * and the reason is only logged.
         */
        protected Boolean submitErrorItems(String... params) {
            try {
                LogUtil.log("异步线程下载数据...");
                // Uses the application singleton because this method runs off the UI thread.
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.log("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("data", params[0]);
                parameters.put("uid", App.getUid());
                APIUtils.RequestBuilder<Boolean> requestBuilder =
                        new APIUtils.RequestBuilder<Boolean>(null, Boolean.class);
                JSONCallback<Boolean> callback = requestBuilder.request(getResources(),
                        R.string.api_error_item_url, parameters, ProblemAtelicAct.this);
                if (callback.getSuccess()) {
                    return callback.getSuccess();
                } else {
                    errorMsg = callback.getMsg();
                    LogUtil.log("提交错题记录异常:" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("提交错题记录:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * Failure has no visible effect. Success posts a FlagState with checked set, and a
         * successful record upload posts a second one.
         */
        protected void onSubmitErrorResult(Boolean result) {
            LogUtil.log("前台数据处理..." + errorMsg);
            if (result) {
                FlagState flagState = new FlagState();
                flagState.checked = true;
                EventBus.getDefault().post(flagState);
            }
        }
    }

    //请求提交试卷
    private class SubmitRecordTask extends AsyncTask<String, Void, Boolean> {
        private String errorMsg = "";//错误信息

        public SubmitRecordTask() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return submitRecord(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubmitRecordResult(result);
        }

        //请求提交试卷
        protected Boolean submitRecord(String... params) {
            try {
                LogUtil.log("异步线程下载数据...");
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.log("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("data", params[0]);
                parameters.put("paper_id", problemRecord.paper_id);
                parameters.put("subject", problemRecord.subject_id);
                parameters.put("type", problemRecord.type);
                parameters.put("status", submitStatus);//提交类型（完成或未完成）
                parameters.put("year", problemRecord.year);
                parameters.put("uid", App.getUid());
                APIUtils.RequestBuilder<Boolean> requestBuilder =
                        new APIUtils.RequestBuilder<Boolean>(null, Boolean.class);
                JSONCallback<Boolean> callback = requestBuilder.request(getResources(),
                        R.string.api_paper_record_url, parameters, ProblemAtelicAct.this);
                // Only a successful callback yields true; a failed response keeps its message in
                // errorMsg and falls through to false.
                if (callback.getSuccess()) {
                    return callback.getSuccess();
                } else {
                    errorMsg = callback.getMsg();
                    LogUtil.log("提交错题记录异常:" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("提交错题记录:" + e.getMessage(), e);
            }
            return false;
        }

        protected void onSubmitRecordResult(Boolean result) {
            // The dialog is dismissed on failure too; the screen then stays open with no toast
            // and the submit button enabled, so the user can try again.
            LoadingDialogUtil.getInstance().dismiss();//关闭提交中弹窗
            // Success posts a FlagState, shows a toast and closes the screen; failure only
            // re-enables the submit button.
            if (result) {
                FlagState flagState = new FlagState();
                flagState.checked = true;
                EventBus.getDefault().post(flagState);
                ToastUtil.show("提交成功");
                finish();
            } else {
                addLayout.setEnabled(true);
            }
        }
    }


    //请求试题详情
    private class LoadHomeworkTask extends AsyncTask<String, Void, List<ChapterHomeworkResult>> {


        @Override
        protected List<ChapterHomeworkResult> doInBackground(String... params) {
            return loadHomework(params);
        }

        @Override
        protected void onPostExecute(List<ChapterHomeworkResult> result) {
            onHomeworkLoaded(result);
        }


        //试题请求
        protected List<ChapterHomeworkResult> loadHomework(String... params) {
            try {
                App app = (App) getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    LogUtil.log("网络不可用!");
                    return null;
                }
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("record_id", problemRecord.id);
                APIUtils.RequestBuilder<ChapterHomeworkResult[]> requestBuilder =
                        new APIUtils.RequestBuilder<ChapterHomeworkResult[]>(null, ChapterHomeworkResult[].class);
                JSONCallback<ChapterHomeworkResult[]> callback = requestBuilder.request(getResources(),
                        R.string.api_atelic_url, parameters, ProblemAtelicAct.this);
                if (callback.getSuccess()) {
                    // Arrays.asList gives a fixed-size view of the response array;
                    // onHomeworkLoaded copies it into homeworkList rather than keeping it.
                    return Arrays.asList(callback.getData());
                } else {
                    LogUtil.log(callback.getSuccess() + "/" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("获取已做完未做完详情异常:" + e.getMessage(), e);
            }
            return null;
        }

        //试题处理
        protected void onHomeworkLoaded(List<ChapterHomeworkResult> result) {
            LogUtil.log("前台数据处理...");
            int index = 0;//当前位置
            // Otherwise homeworkList is cleared and refilled from the result before an adapter is
            // built, and in answering mode index is moved to the first question without a stored
            // answer.
            if (result != null && result.size() > 0) {
                if (homeworkList.size() > 0) {
                    homeworkList.clear();
                }
                homeworkList.addAll(result);
                if ("0".equals(questionType)) {
                    for (int i = 0; i < homeworkList.size(); i++) {
                        // Example: stored answers "a", "", "b" give index 1. If every question
                        // already has an answer, index stays 0 and the first page opens.
                        if (StringUtils2.isEmpty(homeworkList.get(i).u_answer)) {
                            index = i;
                            break;
                        }
                    }
                    answerPagerAdapter = new ChapterHomeworkTextPagerAdapter(getSupportFragmentManager(), homeworkList, topicType);
                    // Pages kept alive on each side are capped at 10: 25 questions give 10, and 4
                    // questions give 4.
                    if (homeworkList.size() > 10) {
                        viewPager.setOffscreenPageLimit(10);
                    } else {
                        viewPager.setOffscreenPageLimit(homeworkList.size());
                    }
                    viewPager.setAdapter(answerPagerAdapter);
                } else {
                    answerAdapter = new ChapterHomeworkIndexPagerAdapter(getSupportFragmentManager(), homeworkList);
                    if (homeworkList.size() > 10) {
                        viewPager.setOffscreenPageLimit(10);
                    } else {
                        viewPager.setOffscreenPageLimit(homeworkList.size());
                    }
                    viewPager.setAdapter(answerAdapter);
                }
            }
            // showQuestionType is called directly because ViewPager does not report a page
            // selection when setCurrentItem targets the page it already shows, which is the case
            // for index 0 on a fresh adapter. For index 0 the counter keeps its initial "1"; for a
            // later index onPageSelected runs and updates the counter and icons.
            if (homeworkList.size() > 0) {
                showQuestionType(index);
                viewPager.setCurrentItem(index);
            }
            LoadingDialogUtil.getInstance().dismiss();//关闭加载弹窗
        }
    }

}
