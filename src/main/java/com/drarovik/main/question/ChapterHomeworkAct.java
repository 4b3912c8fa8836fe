/*
 * Shows one paper's questions in a ViewPager for the three modes picked by the intent's type extra
 * (chapter homework, practice and exam), loads them with AsyncTasks and submits the collected
 * answers. onCreate runs readIntent, initViews, bindListeners and loadData in that order, and the
 * load task fills items, builds the adapter and sets the first page's header. Answers arrive as
 * SaveQuestionState events and build up in answers, which the confirm dialog turns into JSON for
 * SubmitPaperTask and SubmitErrorTask, or into a local result when typeTopic is "6". In exam mode
 * a Timer posts one tick per second to timeHandler, and eventHandler starts or stops that Timer
 * for the lifecycle callbacks, the back paths and the dialog. Favorites are toggled per question
 * by two tasks that update items and refresh the adapter.
 */
package com.drarovik.main.question;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.question2.ChapterHomeworkPagerAdapter;
import com.drarovik.main.question2.ChapterHomeworkSimplePagerAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.data.ChapterHomeworkDao;
import com.drarovik.main.event.SaveQuestionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.retrofit.result.SaveQuestionInfo;
import com.drarovik.main.utils.DataCache;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChapterHomeworkAct extends BaseActivity {
    /**
     * Filled by readIntent. paperId is sent as the id of every question request and as paper_id on
     * submission; subjectId and year are sent only on submission.
     */
    private String paperId = "";
    private String subjectId = "";
    private String year = "";
    private String paperName = "";
    private String itemNum = "";
    private TextView nameView;// 标题
    private TextView countdownView;// 时间倒计时
    /**
     * Question list shared by the pager adapters, the answer sheet cache, the favorite tasks and
     * the submit logic. It is filled when a load task completes and stays empty if the load
     * returns nothing.
     */
    private List<ChapterHomeworkResult> items = new ArrayList<>();
    private ViewPager pager;// 题目选择器
    private TextView typeView;// 类型
    private TextView showSizeView;// 当前第几题
    private TextView sizeView;// 总共多少题
    private ImageButton leftButton;// 左边箭头
    private ImageButton rightButton;// 右边箭头
    private LinearLayout sheetLayout;// 答题卡
    private LinearLayout collectionLayout;// 收藏事件
    private TextView collectionText;// 是否收藏
    private ImageView collectionIcon;// 是否收藏
    private LinearLayout submitLayout;// 提交事件
    private ChapterHomeworkPagerAdapter chapterAdapter;
    private ChapterHomeworkSimplePagerAdapter practiceAdapter;
    private String type = "";// 区分章节作业与练习模式，1为章节作业，2为练习模式，3为考试模式
    private String typeTopic = "";// 章节作业类型
    /**
     * Exam minutes left. In exam mode initViews replaces it with the intent's time extra, and
     * timeHandler counts it down together with countdownSeconds.
     */
    int countdownMinutes = 120; // 考试剩余时间
    int totalScore = 0;
    int countdownSeconds = 0;
    private TextView topTitleView; // 上方标题
    Timer timer;
    TimerTask timerTask;
    /**
     * Counts ticks that arrive at 00:00, so the time-up dialog opens only on the first one.
     */
    int timeUpCount;
    boolean forceExit = false;
    /**
     * Answer entries taken from SaveQuestionState events. They set the unanswered count in the
     * leave dialog, gate the submit button and become the JSON sent on submission.
     */
    public List<SaveQuestionInfo> answers = new ArrayList<SaveQuestionInfo>();
    String submitStatus = "";// 提交试卷标识，1：全部提交，2：交卷
    /**
     * The three counters are reset and recounted from answers each time submission starts, then
     * used for the rate and score on the result page.
     */
    private int correctCount;// 对题的数量
    private int answeredCount;// 做过的题
    private int errorCount;// 错题数量
    private ChapterHomeworkDao dataStore;// 数据库
    /**
     * Read from the dindian extra; it only picks which endpoint LoadChapterTask calls.
     */
    private boolean fromTiku = false;

    /**
     * EventBus接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handMapEvent(SaveQuestionState saveQuestionState) {
        // In practice mode the pager is only refreshed; the other modes also merge the event's
        // entries into answers.
        if (saveQuestionState.hasData) {// 有数据传过来
            if ("2".equals(type)) {
                practiceAdapter.setItems(items);
                practiceAdapter.notifyDataSetChanged();
            } else {
                chapterAdapter.setItems(items);
                chapterAdapter.notifyDataSetChanged();
                if (saveQuestionState.questions.size() > 0) {
                    if (answers.size() > 0) {
                        for (int i = 0; i < answers.size(); i++) {
                            // Stored entries whose item id equals the event's label are removed as
                            // the loop meets them, then the event's entries are appended, so a
                            // re-answered question takes new entries in place of its old ones.
                            if (answers.get(i).getItem_id().equals(saveQuestionState.label)) {
                                answers.remove(i);
                            }
                        }
                    }
                    answers.addAll(saveQuestionState.questions);
                }
            }
        }

        // On the last question the pager stays where it is.
        if (saveQuestionState.hasMore) {// 是否自动跳转下一题
            int position = pager.getCurrentItem();
            if (position != items.size() - 1) {
                pager.setCurrentItem(position + 1);
            }
        }
        // count is the page index chosen on the answer sheet.
        if (saveQuestionState.isEdit) {// 是否点击答题卡跳到指定题目
            pager.setCurrentItem(saveQuestionState.count);
        }
    }

    /**
     * 获取上步页面传过来的参数
     */
    private void readIntent() {
        paperId = getIntent().getStringExtra("id");
        fromTiku = getIntent().getBooleanExtra("dindian", false);
        paperName = getIntent().getStringExtra("name");
        itemNum = getIntent().getStringExtra("item_num");
        // getStringExtra can give null. Every mode check puts the literal first, as
        // "1".equals(type), so a null mode matches no branch and starts no load.
        type = getIntent().getStringExtra("type");
        typeTopic = getIntent().getStringExtra("typeTopic");
        subjectId = getIntent().getStringExtra("subject_id");
        year = getIntent().getStringExtra("year");
    }

    private void initViews() {
        // 标题
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(paperName);
        // 时间倒计时
        countdownView = (TextView) findViewById(R.id.tv_the_countdown);
        // 题型
        typeView = (TextView) findViewById(R.id.tv_opt_type);
        // 当前第几题
        showSizeView = (TextView) findViewById(R.id.tv_show_size);
        // 总共多少题
        sizeView = (TextView) findViewById(R.id.tv_size);
        // 左边箭头
        leftButton = (ImageButton) findViewById(R.id.ib_left);
        // 右边箭头
        rightButton = (ImageButton) findViewById(R.id.ib_right);
        // 答题卡
        sheetLayout = (LinearLayout) findViewById(R.id.ll_sheet);
        // 收藏事件
        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
        // 是否收藏
        collectionText = (TextView) findViewById(R.id.tv_collection);
        // 是否收藏
        collectionIcon = (ImageView) findViewById(R.id.iv_collection);
        // 提交事件
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
        // 题目选择器
        pager = (ViewPager) findViewById(R.id.pager);

        // 总共多少题
        sizeView.setText(itemNum);
        // 当前第几题
        showSizeView.setText("1");

        topTitleView = (TextView) findViewById(R.id.tv_top_name);
        // The header names the mode. Only exam mode reads the time and score extras, both
        // defaulting to 120, and shows the starting value; for example, 90 minutes shows "90:00".
        if ("1".equals(type)) {
            topTitleView.setText("章节作业");
        } else if ("2".equals(type)) {
            topTitleView.setText("练习模式");
        } else if ("3".equals(type)) {
            countdownMinutes = getIntent().getIntExtra("time", 120);
            totalScore = getIntent().getIntExtra("score", 120);
            topTitleView.setText("考试模式");
            countdownView.setText(countdownMinutes + ":00");
        }
    }

    /**
     * 设置相关事件
     */
    private void bindListeners() {
        // The icons set here are for the page being left; onPageSelected sets them again for the
        // new page.
        leftButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                int currentItem = pager.getCurrentItem();
                // On the first page nothing moves and only a toast is shown.
                if (currentItem == 0) {
                    ToastUtil.show("已经是第一题了");
                    leftButton.setImageResource(R.drawable.icon_back2);
                    rightButton.setImageResource(R.drawable.icon_right_red);
                } else {
                    if (currentItem == items.size() - 1) {
                        rightButton.setImageResource(R.drawable.icon_right_back);
                        leftButton.setImageResource(R.drawable.icon_left_red);
                    } else {
                        leftButton.setImageResource(R.drawable.icon_left_red);
                        rightButton.setImageResource(R.drawable.icon_right_red);
                    }
                    pager.setCurrentItem(currentItem - 1);
                }
            }
        });
        rightButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                int currentItem = pager.getCurrentItem();
                // On the last page nothing moves and only a toast is shown.
                if (currentItem == items.size() - 1) {
                    ToastUtil.show("已经是最后一题了");
                    rightButton.setImageResource(R.drawable.icon_right_back);
                    leftButton.setImageResource(R.drawable.icon_left_red);
                } else {
                    if (currentItem == 0) {
                        leftButton.setImageResource(R.drawable.icon_back2);
                        rightButton.setImageResource(R.drawable.icon_right_red);
                    } else {
                        leftButton.setImageResource(R.drawable.icon_left_red);
                        rightButton.setImageResource(R.drawable.icon_right_red);
                    }
                    pager.setCurrentItem(currentItem + 1);
                }
            }
        });
        pager.setOnPageChangeListener(createPageListener());
        // 答题卡
        sheetLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The layout is disabled for the click and enabled again on both branches.
                sheetLayout.setEnabled(false);
                int currentItem = pager.getCurrentItem();
                if (items.size() > 0) {
                    // The sheet activity gets the list and the current position through DataCache,
                    // not through the intent. Its jump choice comes back as a SaveQuestionState
                    // with isEdit, which handMapEvent handles.
                    DataCache.getInstance().saveItems(items, currentItem);
                    openActivity(ChapterSheetAct.class);
                    sheetLayout.setEnabled(true);
                } else {
                    ToastUtil.show("暂无试题！");
                    sheetLayout.setEnabled(true);
                }
            }
        });
        // 收藏事件
        collectionLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (items.size() == 0) {
                    ToastUtil.show("暂无试题！");
                    return;
                }
                int currentItem = pager.getCurrentItem();
                String id = items.get(currentItem).id;
                // Any favorites value other than "1", null included, counts as not favorited and
                // starts an add.
                if (!"1".equals(items.get(currentItem).favorites)) {
                    new AddFavoriteTask().execute(id);
                } else {
                    new CancelFavoriteTask().execute(id);
                }
            }
        });
        // 提交事件
        submitLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Practice mode has no submission. The other modes need at least one stored answer
                // before the confirm dialog opens.
                if ("2".equals(type)) {
                    ToastUtil.show("该模式暂无此功能!");
                } else {
                    submitLayout.setEnabled(false);
                    if (items.size() > 0) {
                        if (answers.size() > 0) {// 做过题
                            showConfirmDialog(true, "3");
                            submitLayout.setEnabled(true);
                        } else {
                            submitLayout.setEnabled(true);
                            ToastUtil.show("请先做题！");
                        }
                    } else {
                        ToastUtil.show("暂无试题！");
                        submitLayout.setEnabled(true);
                    }
                }
            }
        });
        // 返回提示
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Works like the hardware back key: it asks before leaving and, in exam mode,
                // pauses the countdown while the dialog is up.
                forceExit = true;
                showConfirmDialog(true, "1");
                if ("3".equals(type)) {
                    Message message = new Message();
                    message.what = 0;
                    eventHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The loading dialog shown here is dismissed by the load task's UI step. Chapter mode uses
     * LoadChapterTask; practice and exam share LoadPracticeTask.
     */
    private void loadData() {
        LoadingDialogUtil.getInstance().show(this, getString(R.string.tips_loadind));
        if ("1".equals(type)) {
            new LoadChapterTask().execute();
        } else if ("2".equals(type) || "3".equals(type)) {
            new LoadPracticeTask().execute();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_chapter_hmework;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHideBar = true;
        super.onCreate(savedInstanceState);
        // The guard keeps a second register call from running for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The order matters: initViews needs the mode and paper name from readIntent, loadData
        // uses the mode to pick its task, and the listeners are bound before the data arrives.
        readIntent();
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        LoadingDialogUtil.getInstance().dismiss();
        // Stops the countdown and clears the messages pending on both handlers, so no tick or
        // start message reaches the views after destruction.
        if ("3".equals(type)) {
            stopTimer();
            countdownMinutes = -1;
            countdownSeconds = -1;
            eventHandler.removeCallbacksAndMessages(null);
            timeHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The exam countdown resumes through eventHandler whenever the activity comes to the
        // front; this is also where it first starts.
        if ("3".equals(type)) {
            Message message = new Message();
            message.what = 1;
            eventHandler.sendMessage(message);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing the activity stops the Timer; the remaining time stays in the two countdown
        // fields.
        if ("3".equals(type)) {
            Message message = new Message();
            message.what = 0;
            eventHandler.sendMessage(message);
        }
        super.onPause();
    }

    // 监听返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; the activity is left only through the dialog's buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            forceExit = true;
            showConfirmDialog(true, "1");
            if ("3".equals(type)) {
                Message message = new Message();
                message.what = 0;
                eventHandler.sendMessage(message);
            }
            /** 消耗此事件，不再传递 */
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面改变事件
     */
    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The header, the arrow icons and the 1-based counter follow the new page; for
                // example, page index 4 shows "5".
                int currentItem = pager.getCurrentItem();
                updateItemInfo(currentItem);
                if (currentItem == 0) {
                    leftButton.setImageResource(R.drawable.icon_back2);
                    rightButton.setImageResource(R.drawable.icon_right_red);
                } else if (currentItem == items.size() - 1) {
                    rightButton.setImageResource(R.drawable.icon_right_back);
                    leftButton.setImageResource(R.drawable.icon_left_red);
                } else {
                    leftButton.setImageResource(R.drawable.icon_left_red);
                    rightButton.setImageResource(R.drawable.icon_right_red);
                }
                showSizeView.setText("" + (currentItem + 1));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * 显示确认对话框
     *
     * @param consumeKey 是否拦截返回
     */
    protected void showConfirmDialog(boolean consumeKey, String type) {
        // The type argument picks the dialog: "0" means time is up, "1" means leave and "3" means
        // submit. It hides the activity's mode field of the same name, which is why the cancel
        // handler reads ChapterHomeworkAct.this.type.
        final Dialog dialog = new Dialog(this, R.style.ChapterDialog);
        dialog.setContentView(R.layout.chapter_dialog);
        TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
        TextView contentView = (TextView) dialog.findViewById(R.id.tv_content);
        // Unanswered count for the leave dialog; for example, 20 items and 15 stored answers show
        // "还有5题未做".
        int size = items.size() - answers.size();
        if ("0".equals(type)) {
            titleView.setText("确定提交");
            contentView.setText("您的答题时间结束,是否提交试卷?");
        } else if ("1".equals(type)) {
            titleView.setText("确定离开");
            contentView.setText("还有" + size + "题未做");
        } else if ("3".equals(type)) {
            titleView.setText("确定提交");
            contentView.setText("您要提交本次答题吗？");
        }
        Button sureButton = (Button) dialog.findViewById(R.id.tv_sure);
        Button cancleButton = (Button) dialog.findViewById(R.id.tv_cancle);
        if ("0".equals(type)) {
            sureButton.setText("提交");
            cancleButton.setText("退出");
        } else if ("1".equals(type)) {
            sureButton.setText("退出");
            cancleButton.setText("继续答题");
        } else if ("3".equals(type)) {
            sureButton.setText("确定");
            cancleButton.setText("取消");
        }
        sureButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dialog.dismiss();
                LoadingDialogUtil.getInstance().show(ChapterHomeworkAct.this, "玩命提交中。。。");
                // Both submit dialogs rebuild the counts and payloads from zero, so a retry after
                // a failed upload starts fresh.
                if ("0".equals(type) || "3".equals(type)) {
                    submitStatus = "";
                    correctCount = 0;
                    errorCount = 0;
                    answeredCount = 0;
                    StringBuilder json = new StringBuilder();
                    json.append("[");
                    StringBuilder errorJson = new StringBuilder();
                    errorJson.append("[");
                    // The counts are taken before any hand-in entries are added. answeredCount is
                    // the number of stored answers, an is_correct of "0" counts as wrong and any
                    // other value counts as correct.
                    if (answers.size() > 0 && answers != null) {// 如果做过题
                        for (int i = 0; i < answers.size(); i++) {
                            answeredCount += 1;
                            if (answers.get(i).getIs_correct().equals("0")) {
                                // Elements are separated by ","; the array is closed after the
                                // answers. For example, two errors give "[e1,e2]", none "[]".
                                if (errorJson.length() > 1) {
                                    errorJson.append(",");
                                }
                                errorJson.append(answers.get(i).toError());
                                errorCount += 1;
                            } else {
                                correctCount += 1;
                            }
                        }
                        // Status is "1" when there are at least as many answers as items: 10 items
                        // with 10 answers give "1", and 10 items with 7 answers give "2".
                        if (answers.size() >= items.size()) {
                            // 全部提交
                            submitStatus = "1";
                            // Each answer's toString is joined with commas and the last one closes
                            // the array, as in [a1,a2,a3].
                            for (int i = 0; i < answers.size(); i++) {
                                if (i == answers.size() - 1) {
                                    json.append(answers.get(i).toString() + "]");
                                } else {
                                    json.append(answers.get(i).toString() + ",");
                                }
                            }
                        } else {
                            // 交卷，做过提交没做过id也要传，状态为零
                            submitStatus = "2";
                            // For a hand-in, each item not yet answered (isSelect still "1") gets
                            // one entry with an empty answer and status "0" before the array is
                            // built.
                            for (int j = 0; j < items.size(); j++) {
                                if ("1".equals(items.get(j).getIsSelect())) {// 没做过题
                                    SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo();
                                    saveQuestionInfo.setAnswer(""); // 作答(答案)
                                    saveQuestionInfo.setItem_id(items.get(j).id);
                                    saveQuestionInfo.setStatus("0");
                                    saveQuestionInfo.setUser_id(App.getUid());
                                    // Stored entries with this item id are removed as the loop
                                    // meets them, then the empty entry is appended.
                                    for (int i = 0; i < answers.size(); i++) {
                                        if (answers.get(i).getItem_id().equals(items.get(j).id)) {
                                            answers.remove(i);
                                        }
                                    }
                                    answers.add(saveQuestionInfo);
                                }
                            }
                            for (int i = 0; i < answers.size(); i++) {
                                if (i == answers.size() - 1) {
                                    json.append(answers.get(i).toString() + "]");
                                } else {
                                    json.append(answers.get(i).toString() + ",");
                                }
                            }
                        }
                    }
                    // With no answers neither loop closes the array, so "[" becomes "[]" here.
                    if (answers.size() == 0) {
                        json.append("]");
                    }
                    errorJson.append("]");
                    LogUtil.info("json====全部" + json + "\n错题" + errorJson);
                    // For typeTopic "6" nothing is uploaded and the result page opens from the
                    // local counts. Example: totalScore 100, 5 items, 4 answered and 1 wrong (3
                    // right) give "75%" and "60分". Integer division drops fractions, and Math.max
                    // keeps a zero count from dividing by zero.
                    if ("6".equals(typeTopic)) {
                        LoadingDialogUtil.getInstance().dismiss();
                        int questionCount = items.size();// 总题数
                        // 正确率
                        String correctRate = (answeredCount - errorCount) * 100 / Math.max(answeredCount, 1) + "%";
                        // 得分
                        String scoreNum = totalScore * correctCount / Math.max(questionCount, 1) + "分";
                        Bundle bundle = new Bundle();
                        bundle.putInt("size", questionCount);
                        bundle.putString("name", paperName);
                        bundle.putInt("isCorrect", correctCount);
                        bundle.putInt("isError", errorCount);
                        bundle.putString("correct", correctRate);
                        bundle.putString("scoreNum", scoreNum);
                        bundle.putString("typeTopic", typeTopic);
                        openActivity(SubmitChapterAct.class, bundle);
                        DataCache.getInstance().saveItems(items, pager.getCurrentItem());
                        finish();
                    } else {
                        // Both uploads start together. Only SubmitPaperTask's result decides
                        // whether the activity finishes; the error upload only logs.
                        new SubmitErrorTask().execute(errorJson.toString());
                        new SubmitPaperTask().execute(json.toString());
                    }
                } else {
                    LoadingDialogUtil.getInstance().dismiss();
                    finish();
                }
            }
        });
        cancleButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // On the time-up dialog, declining to submit also leaves the activity.
                if ("0".equals(type)) {//如果是交卷
                    finish();
                    dialog.dismiss();
                } else {
                    // Otherwise the user keeps answering and, in exam mode, the countdown that was
                    // paused when the dialog opened starts again.
                    forceExit = false;
                    dialog.dismiss();
                    if ("3".equals(ChapterHomeworkAct.this.type)) {
                        Message message = new Message();
                        message.what = 1;
                        eventHandler.sendMessage(message);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Returning consumeKey swallows every key, back included, so the dialog closes only
        // through its buttons; every call in this class passes true.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return consumeKey;
            }
        });
        dialog.show();
    }

    /**
     * 题目顶部信息
     */
    private void updateItemInfo(int position) {
        // Maps the item's type code "1" to "7" to a section title, and any other code leaves the
        // title empty. The favorite label and icon follow whether favorites equals "1".
        ChapterHomeworkResult item = items.get(position);
        String type = item.type;
        String title = "";
        if ("1".equals(type)) {
            title = "一、单项选择题";
        } else if ("2".equals(type)) {
            title = "二、多项选择题";
        } else if ("3".equals(type)) {
            title = "三、不定向选择题";
        } else if ("4".equals(type)) {
            title = "四、判断题";
        } else if ("5".equals(type)) {
            title = "五、问答题";
        } else if ("6".equals(type)) {
            title = "六、共享题干";
        } else if ("7".equals(type)) {
            title = "七、共享答案";
        }
        typeView.setText(title);
        if ("1".equals(item.favorites)) {
            collectionText.setText("已收藏");
            collectionIcon.setImageResource(R.drawable.ic_collection_true);
        } else {
            collectionText.setText("未收藏");
            collectionIcon.setImageResource(R.drawable.ic_collection);
        }

    }

    /**
     * 考试模式倒计时
     */
    Handler timeHandler = new Handler() {
        // Runs on the main thread once per Timer tick and takes one second off the clock. For
        // example, 2:00 becomes "01:59" and 0:10 becomes "00:09"; at 0:00 the time-up dialog opens
        // and the Timer is cancelled.
        public void handleMessage(android.os.Message msg) {
            // With less than a minute left, the text turns red.
            if (countdownMinutes < 1) {
                countdownView.setTextColor(getResources().getColor(R.color.red1));
            } else {
                countdownView.setTextColor(getResources().getColor(R.color.black_back));
            }
            if (countdownMinutes == 0) {// 若分为0时停止倒计时
                if (countdownSeconds == 0) {// 若秒针为0时停止倒计时
                    timeUpCount++;
                    // After 0:00 the Timer can be started again on resume and tick here again; the
                    // count keeps the dialog from opening a second time.
                    if (timeUpCount == 1) {
                        ChapterHomeworkAct.this.showConfirmDialog(true, "0");
                    }
                    countdownView.setText("00:00");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }
                } else {
                    countdownSeconds -= 1;
                    // In this branch minutes is 0, so the leading "0" gives text such as "00:45"
                    // or "00:05".
                    if (countdownSeconds >= 10) {// 判断秒针是否超过十
                        countdownView.setText("0" + countdownMinutes + ":" + countdownSeconds);
                    } else {
                        countdownView.setText("0" + countdownMinutes + ":0" + countdownSeconds);
                    }
                }
            } else {
                // Borrows a minute: 10:00 becomes "09:59" and 11:00 becomes "10:59".
                if (countdownSeconds == 0) {
                    countdownSeconds = 59;
                    countdownMinutes -= 1;
                    if (countdownMinutes >= 10) {// 判断分针是否超过十
                        countdownView.setText(countdownMinutes + ":" + countdownSeconds);
                    } else {
                        countdownView.setText("0" + countdownMinutes + ":" + countdownSeconds);
                    }
                } else {
                    // Minutes and seconds each get a leading zero below 10, as in "12:05" or
                    // "09:30".
                    countdownSeconds -= 1;
                    if (countdownSeconds >= 10) {// 判断秒针是否超过十
                        if (countdownMinutes >= 10) {// 判断分针是否超过十
                            countdownView.setText(countdownMinutes + ":" + countdownSeconds);
                        } else {
                            countdownView.setText("0" + countdownMinutes + ":" + countdownSeconds);
                        }
                    } else {
                        if (countdownMinutes >= 10) {// 判断分针是否超过十
                            countdownView.setText(countdownMinutes + ":0" + countdownSeconds);
                        } else {
                            countdownView.setText("0" + countdownMinutes + ":0" + countdownSeconds);
                        }
                    }
                }
            }
        }
    };

    /**
     * 开始倒计时
     */
    private void startTimer() {
        // An existing Timer is reused; a running countdown keeps its one task, so it never ticks
        // twice a second.
        if (timerTask != null) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                timeHandler.sendMessage(message);
            }
        };
        // The first tick runs at once, then one runs every 1000 ms, so each start takes a second
        // off right away: a fresh exam at 120:00 shows "119:59" immediately.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 停止倒计时
     */
    private void stopTimer() {
        // Cancelling the Timer ends its thread, so the next start creates a new Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 考试模式，停止或开始计时
     */
    private Handler eventHandler = new Handler() {
        // what 0 stops the countdown and 1 starts it. The callers post these messages, so the
        // Timer changes run through this handler's queue.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    stopTimer();
                    break;
                case 1:
                    startTimer();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载章节试题
     */
    private class LoadChapterTask extends AsyncTask<String, String, List<ChapterHomeworkResult>> {
        /**
         * Runs the request off the main thread and passes the UI step a list, or null when there
         * is no network, the response fails or an exception is thrown.
         */
        @Override
        protected List<ChapterHomeworkResult> doInBackground(String... keyword) {
            return fetchChapterList(keyword);
        }

        @Override
        protected void onPostExecute(List<ChapterHomeworkResult> results) {
            showChapterList(results);
        }

        /**
         * 异步线程下载数据.
         *
         * @return 下载数据.
         */
        protected List<ChapterHomeworkResult> fetchChapterList(String... keyword) {
            try {
                App app = (App) getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    LogUtil.error("网络不可用!");
                    return null;
                }
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("uid", App.getUid());
                args.put("id", paperId);// 试卷id
                // fromTiku picks the api_get_ti_url endpoint over the chapter one; both take uid
                // and the paper id.
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, ChapterHomeworkResult[].class).request(getResources(), fromTiku ? R.string.api_get_ti_url : R.string.api_chapter_home_url, args, ChapterHomeworkAct.this);
                if (jsonCallback.getSuccess()) {
                    return Arrays.asList((ChapterHomeworkResult[]) jsonCallback.getData());
                } else {
                    LogUtil.error(jsonCallback.getSuccess() + "/" + jsonCallback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("获取章节试题异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 前台数据处理.
         */
        protected void showChapterList(List<ChapterHomeworkResult> results) {
            LogUtil.info("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            // Null and empty results both show zero counts and a notice, and no adapter is set.
            if (results != null && results.size() > 0) {
                items.addAll(results);
                chapterAdapter = new ChapterHomeworkPagerAdapter(getSupportFragmentManager(), items, typeTopic);
                // The offscreen limit is the item count capped at 10: 25 items keep 10 pages on
                // each side and 6 items keep 6.
                if (items.size() > 10) {
                    pager.setOffscreenPageLimit(10);
                } else {
                    pager.setOffscreenPageLimit(items.size());
                }
                sizeView.setText("" + items.size());
                pager.setAdapter(chapterAdapter);
                // The first page's header is set here because ViewPager does not call
                // onPageSelected for the page shown when the adapter is set.
                updateItemInfo(0);
            } else {
                sizeView.setText("0");
                showSizeView.setText("0");
                typeView.setText("该章节下无题型！");
            }
        }
    }

    /**
     * 加载练习或考试模式试题
     */
    private class LoadPracticeTask extends AsyncTask<String, String, List<ChapterHomeworkResult>> {
        @Override
        protected List<ChapterHomeworkResult> doInBackground(String... keyword) {
            return fetchPracticeList(keyword);
        }

        @Override
        protected void onPostExecute(List<ChapterHomeworkResult> results) {
            showPracticeList(results);
        }

        /**
         * 异步线程下载数据.
         *
         * @return 下载数据.
         */
        protected List<ChapterHomeworkResult> fetchPracticeList(String... keyword) {
            try {
                App app = (App) getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    LogUtil.error("网络不可用!");
                    // Without a network, typeTopic "6" falls back to this paper's questions stored
                    // in ChapterHomeworkDao; other topics load nothing.
                    if ("6".equals(typeTopic)) {// 无网络时从本地数据库读取
                        dataStore = new ChapterHomeworkDao();
                        return dataStore.loadWords(paperId);
                    } else {
                        return null;
                    }
                }
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("uid", App.getUid());
                args.put("id", paperId);// 试卷id
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, ChapterHomeworkResult[].class).request(getResources(), R.string.api_paper_home_url, args, ChapterHomeworkAct.this);
                if (jsonCallback.getSuccess()) {
                    return Arrays.asList((ChapterHomeworkResult[]) jsonCallback.getData());
                } else {
                    LogUtil.error(jsonCallback.getSuccess() + "/" + jsonCallback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("获取练习模式试题异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 前台数据处理.
         */
        protected void showPracticeList(List<ChapterHomeworkResult> results) {
            LogUtil.info("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            if (results != null && results.size() > 0) {
                items.addAll(results);
                if (items.size() > 10) {
                    pager.setOffscreenPageLimit(10);
                } else {
                    pager.setOffscreenPageLimit(items.size());
                }
                sizeView.setText("" + items.size());
                // Practice mode gets the simple adapter. Exam mode gets the chapter adapter with
                // typeTopic, which handMapEvent and the favorite tasks refresh whenever type is
                // not "2".
                if ("2".equals(type)) {
                    practiceAdapter = new ChapterHomeworkSimplePagerAdapter(getSupportFragmentManager(), items);
                    pager.setAdapter(practiceAdapter);
                } else {
                    chapterAdapter = new ChapterHomeworkPagerAdapter(getSupportFragmentManager(), items, typeTopic);
                    pager.setAdapter(chapterAdapter);
                }
                updateItemInfo(0);
            } else {
                sizeView.setText("0");
                showSizeView.setText("0");
                typeView.setText("暂无试题！");
            }
        }
    }

    /**
     * 添加收藏
     */
    private class AddFavoriteTask extends AsyncTask<String, String, Boolean> {
        private String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... question) {
            return addFavorite(question);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            onAddFavorite(results);
        }

        /**
         * 异步线程提交收藏.
         *
         * @return 是否成功.
         */
        protected Boolean addFavorite(String... question) {
            try {
                LogUtil.info("异步线程下载数据...");
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.info("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("uid", App.getUid());
                args.put("item_id", question[0]);
                // The add request sends typeTopic as type; the cancel request carries only uid and
                // item_id.
                args.put("type", typeTopic);
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, Boolean.class).request(getResources(), R.string.api_favorites_url, args, ChapterHomeworkAct.this);
                if (jsonCallback.getSuccess()) {
                    // Only a successful response returns true. A failure stores the server
                    // message, which the UI step only logs.
                    return jsonCallback.getSuccess();
                } else {
                    errorMsg = jsonCallback.getMsg();
                    LogUtil.error("收藏题目:" + jsonCallback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("收藏题目异常:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * 前台数据处理.
         */
        protected void onAddFavorite(Boolean results) {
            LogUtil.info("前台数据处理..." + errorMsg);
            // On success the item at the pager's current position is marked "1" and the adapter
            // gets the list again, so the pages see the change.
            if (results) {
                int index = pager.getCurrentItem();
                items.get(index).favorites = "1";
                collectionText.setText("已收藏");
                collectionIcon.setImageResource(R.drawable.ic_collection_true);
                if ("2".equals(type)) {
                    practiceAdapter.setItems(items);
                    practiceAdapter.notifyDataSetChanged();
                } else {
                    chapterAdapter.setItems(items);
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 取消收藏
     */
    private class CancelFavoriteTask extends AsyncTask<String, String, Boolean> {
        private String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... question) {
            return cancelFavorite(question);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            onCancelFavorite(results);
        }

        /**
         * 异步线程取消收藏.
         *
         * @return 是否成功.
         */
        protected Boolean cancelFavorite(String... question) {
            try {
                LogUtil.info("异步线程下载数据...");
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.info("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("uid", App.getUid());
                args.put("item_id", question[0]);
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, Boolean.class).request(getResources(), R.string.api_del_favorites_url, args, ChapterHomeworkAct.this);
                // Only a successful response returns true; otherwise the message is kept for the
                // log.
                if (jsonCallback.getSuccess()) {
                    return jsonCallback.getSuccess();
                } else {
                    errorMsg = jsonCallback.getMsg();
                    LogUtil.error("取消收藏题目:" + jsonCallback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("取消收藏题目异常:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * 前台数据处理.
         */
        protected void onCancelFavorite(Boolean results) {
            LogUtil.info("前台数据处理..." + errorMsg);
            // On success the item at the pager's current position is marked "0" and the adapter is
            // refreshed.
            if (results) {
                int index = pager.getCurrentItem();
                items.get(index).favorites = "0";
                collectionText.setText("未收藏");
                collectionIcon.setImageResource(R.drawable.ic_collection);
                if ("2".equals(type)) {
                    practiceAdapter.setItems(items);
                    practiceAdapter.notifyDataSetChanged();
                } else {
                    chapterAdapter.setItems(items);
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 提交试卷
     */
    private class SubmitPaperTask extends AsyncTask<String, String, Boolean> {
        private String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... json) {
            return uploadRecord(json);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            showUploadResult(results);
        }

        /**
         * 异步线程提交答题记录.
         *
         * @return 是否成功.
         */
        protected Boolean uploadRecord(String... json) {
            try {
                LogUtil.info("异步线程下载数据...");
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.info("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> args = new HashMap<String, Object>();
                // data is the answers JSON array and status is the submitStatus set in the dialog.
                args.put("data", json[0]);
                args.put("paper_id", paperId);
                args.put("subject", subjectId);
                args.put("type", typeTopic);
                args.put("status", submitStatus);// 提交试卷标志
                args.put("year", year);
                args.put("uid", App.getUid());
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, Boolean.class).request(getResources(), R.string.api_paper_record_url, args, ChapterHomeworkAct.this);
                if (jsonCallback.getSuccess()) {
                    return jsonCallback.getSuccess();
                } else {
                    errorMsg = jsonCallback.getMsg();
                    LogUtil.error("提交错题记录异常:" + jsonCallback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("提交错题记录:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * 前台数据处理.
         */
        protected void showUploadResult(Boolean results) {
            // A failed upload keeps the answers on screen to submit again; the entries the hand-in
            // added for unanswered items (no is_correct) are dropped. The counts come from the
            // totals computed before the upload.
            LoadingDialogUtil.getInstance().dismiss();
            LogUtil.info("前台数据处理..." + errorMsg);
            if (!results) {
                // The loop runs backward, so a removal never shifts an entry it has yet to check.
                for (int i = answers.size() - 1; i >= 0; i--) {
                    if (answers.get(i).getIs_correct() == null) {
                        answers.remove(i);
                    }
                }
                ToastUtil.show(TextUtils.isEmpty(errorMsg) ? "提交失败，请稍后重试" : errorMsg);
                // Submit is enabled again so the user can retry.
                submitLayout.setEnabled(true);
                return;
            }
            // Uses the same rate and score formulas as the offline branch, with counts fixed
            // before the upload.
            int questionCount = ChapterHomeworkAct.this.items.size();// 总题数
            // 正确率
            String correctRate = (answeredCount - errorCount) * 100 / Math.max(answeredCount, 1) + "%";
            // 得分
            String scoreNum = totalScore * correctCount / Math.max(questionCount, 1) + "分";
            // The list and position are cached before the result page opens.
            DataCache.getInstance().saveItems(items, pager.getCurrentItem());
            Bundle bundle = new Bundle();
            bundle.putInt("size", questionCount);
            bundle.putString("name", paperName);
            bundle.putInt("isCorrect", correctCount);
            bundle.putInt("isError", errorCount);
            bundle.putString("typeTopic", typeTopic);
            bundle.putString("scoreNum", scoreNum);
            bundle.putString("correct", correctRate);
            openActivity(SubmitChapterAct.class, bundle);
            LogUtil.info("题数：" + items.size() + "\n对了:" + correctCount + "题\n错题：" + errorCount + "题\n正确率：" + correctRate);
            submitLayout.setEnabled(true);
            finish();
        }
    }

    /**
     * 提交错题记录
     */
    private class SubmitErrorTask extends AsyncTask<String, String, Boolean> {
        private String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... errorJson) {
            return uploadErrors(errorJson);
        }

        @Override
        protected void onPostExecute(Boolean results) {
            showErrorResult(results);
        }

        /**
         * 异步线程提交错题记录.
         *
         * @return 是否成功.
         */
        protected Boolean uploadErrors(String... errorJson) {
            try {
                LogUtil.info("异步线程下载数据...");
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.info("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> args = new HashMap<String, Object>();
                // data is the error JSON built from answers whose is_correct is "0"; when none
                // were wrong it is "[]" and is still sent.
                args.put("data", errorJson[0]);
                args.put("uid", App.getUid());
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, Boolean.class).request(getResources(), R.string.api_error_item_url, args, ChapterHomeworkAct.this);
                if (jsonCallback.getSuccess()) {
                    return jsonCallback.getSuccess();
                } else {
                    errorMsg = jsonCallback.getMsg();
                    LogUtil.error("提交错题记录异常:" + jsonCallback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("提交错题记录:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * 前台数据处理.
         */
        protected void showErrorResult(Boolean results) {
            // The outcome is only logged; the user never sees whether the error upload succeeded.
            LogUtil.info("前台数据处理..." + errorMsg);
        }
    }
}
