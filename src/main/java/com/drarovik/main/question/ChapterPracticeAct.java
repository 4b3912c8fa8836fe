/*
 * Lists the chapters of one subject and opens a practice screen for a tapped chapter, gating each
 * tap by login state, the chapter's status and its question count. onCreate reads a subject id and
 * a list of Freeclass entries from the intent, wires the chapter list, the title dropdown and the
 * back button, and then starts a LoadChaptersTask for that subject behind a loading dialog. The
 * task fetches on a background thread through requestChapters and hands the result to showChapters
 * on the UI thread, which refills the shared chapters list and refreshes chapterAdapter. Picking
 * an entry in the dropdown popup clears that list, retitles the screen and starts a new task with
 * the entry's id.
 */
package com.drarovik.main.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.adapter.ChapterFreeclassAdapter;
import com.drarovik.main.adapter.ChapterPracticeAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterPracticeResult;
import com.drarovik.main.retrofit.result.HomeListResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.FullScreenPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节练习
 * <p/>
 * 选择对应的章节，可以对题进行练习
 */
public class ChapterPracticeAct extends BaseActivity {
    private ListView chapterList;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageView arrowView;
    private LinearLayout emptyLayout;
    private ChapterPracticeAdapter chapterAdapter;
    /**
     * Filled in place by showChapters and cleared by the popup handler; the row click handler
     * indexes it by the tapped position.
     */
    private List<ChapterPracticeResult.Chapter> chapters = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra "id" and sent as the subject_id request parameter
     * of the first load.
     */
    private String subjectId = "";

    /**
     * Null until the first dropdown is built; showTypePopup replaces it, and choosing a popup
     * entry sets it back to null.
     */
    private FullScreenPopup popupWindow;
    private ChapterFreeclassAdapter freeclassAdapter;
    private List<HomeListResult.Freeclass> freeclasses = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.layout_chapter_prctice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        subjectId = intent.getStringExtra("id");
        // Replaces the empty default with the serializable extra "freecList"; the popup adapter is
        // built on this list, and popup clicks index it by position.
        freeclasses = (List<HomeListResult.Freeclass>) getIntent().getSerializableExtra("freecList");
        //初始化视图
        titleView = (TextView) findViewById(R.id.tv_name);
        chapterList = (ListView) findViewById(R.id.listView);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        arrowView = (ImageView) findViewById(R.id.img_jiantou);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);

        freeclassAdapter = new ChapterFreeclassAdapter(this, freeclasses);

        chapterAdapter = new ChapterPracticeAdapter(this, chapters);
        chapterList.setAdapter(chapterAdapter);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChapterPracticeResult.Chapter chapter = chapters.get(position);
                // With no logged-in uid the tap opens the login screen and no chapter is opened,
                // whatever its status.
                if (StringUtils2.isEmpty(App.getUid()))
                    openActivity(LoginAct.class);
                else {
                    // Status "1" (read from the field stuats) opens any chapter that has
                    // questions; any other status allows only the first two rows, so a tap on
                    // position 2 only shows a toast.
                    if ("1".equals(chapter.stuats)) {
                        // item_num must be non-empty and not "0": "12" opens the chapter, while
                        // "0" or an empty value shows the no-questions toast.
                        if (!StringUtils2.isEmpty(chapter.item_num) && !"0".equals(chapter.item_num)) {
                            // The chapter's id, subject, year, count and title go to
                            // ChapterHomeworkAct with fixed "type" and "typeTopic" values.
                            Bundle bundle = new Bundle();
                            bundle.putString("id", chapter.id);
                            bundle.putString("subject_id", chapter.subject_id);
                            bundle.putString("year", chapter.year);
                            bundle.putString("item_num", chapter.item_num);
                            bundle.putString("name", chapter.title);
                            bundle.putString("type", "1");
                            bundle.putString("typeTopic", "3");
                            openActivity(ChapterHomeworkAct.class, bundle);
                        } else {
                            ToastUtil.show("暂无试题");
                        }

                    } else {
                        //未开通时只能做前两个章节
                        if (position == 0 || position == 1) {
                            // Same question-count check and same extras as the status "1" branch,
                            // applied only to the first two rows.
                            if (!StringUtils2.isEmpty(chapter.item_num) && !"0".equals(chapter.item_num)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", chapter.id);
                                bundle.putString("subject_id", chapter.subject_id);
                                bundle.putString("year", chapter.year);
                                bundle.putString("item_num", chapter.item_num);
                                bundle.putString("name", chapter.title);
                                bundle.putString("type", "1");
                                bundle.putString("typeTopic", "3");
                                openActivity(ChapterHomeworkAct.class, bundle);
                            } else {
                                ToastUtil.show("暂无试题");
                            }
                        } else {
                            ToastUtil.show("课程开通了才能继续做题哦");
                        }
                    }
                }
            }
        });
        //弹出下拉
        titleLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // A tap while the popup shows just closes it; its dismiss listener turns the arrow
                // back.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                else {
                    //箭头方向
                    RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    arrowView.startAnimation(animation);

                    showTypePopup(v);
                }

            }
        });
        //返回
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ChapterPracticeAct.this.finish();
            }
        });
        //加载
        LoadingDialogUtil.getInstance().show(this, getString(R.string.tips_loadind));
        // The first load uses the intent's subject id; showChapters dismisses this dialog whether
        // or not data arrived.
        new LoadChaptersTask().execute(subjectId);
    }

    /**
     * Builds a new full-screen popup for the Freeclass list each time it is called, anchored below
     * the tapped title view.
     */
    private void showTypePopup(View v) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(R.layout.layout_home_pop_type, null);

        ListView listView = (ListView) menuView.findViewById(R.id.listview_city);
        listView.setAdapter(freeclassAdapter);

        // MATCH_PARENT in both directions makes the popup fill the screen, so taps outside the
        // list land on menuView and reach its touch listener.
        popupWindow = new FullScreenPopup(menuView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the menu key closes the popup, and only while it shows; the event is then
                // consumed, and any other key returns false.
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    flag = true;
                }
                return flag;
            }
        });

        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches menuView closes the popup; returning false leaves the event
                // unconsumed.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog opens before the new load and is dismissed in showChapters when that
                // load finishes.
                LoadingDialogUtil.getInstance().show(ChapterPracticeAct.this, getString(R.string.tips_loadind));
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    // Nulled so the next title tap builds a fresh popup instead of reusing this
                    // one.
                    popupWindow = null;
                }
                //将名称实时更新，并按所选科目重新加载
                HomeListResult.Freeclass freeclass = freeclasses.get(position);
                titleView.setText(freeclass.name);

                // The old subject's chapters are cleared and the list is redrawn before the new
                // load, so they are not shown while it runs.
                if (chapters.size() > 0)
                    chapters.clear();
                chapterAdapter.notifyDataSetChanged();
                // The chosen entry's id is sent as subject_id in place of the intent's id.
                new LoadChaptersTask().execute(freeclass.id);
            }
        });
        /**
         * 添加 pop窗口关闭事件，关闭时箭头转回
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //界面返回
                RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                arrowView.startAnimation(animation);
            }
        });
        // Focus lets the popup receive key events such as the menu key handled above.
        popupWindow.setFocusable(true); // 设置弹出窗口可获取焦点
        // Outside touches close the popup together with the background drawable set below.
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //pop窗口显示在依赖的View控件下方
        popupWindow.showAsDropDown(v);
    }

    /**
     * params[0] is the subject id; a null result stands for no network, a failed request or an
     * exception.
     */
    private class LoadChaptersTask extends AsyncTask<String, Void, ChapterPracticeResult> {
        @Override
        protected ChapterPracticeResult doInBackground(String... params) {
            return requestChapters(params);
        }

        @Override
        protected void onPostExecute(ChapterPracticeResult result) {
            showChapters(result);
        }

        /**
         * 请求章节练习数据
         *
         * @param params 异步任务参数
         * @return 返回章节数据或空。
         */
        protected ChapterPracticeResult requestChapters(String... params) {
            try {
                App app = (App) ChapterPracticeAct.this.getApplicationContext();
                // Without network the task returns null, so showChapters shows the empty layout.
                if (!app.isNetworkAvailable()) {
                    LogUtil.log("网络不可用!");
                    return null;
                }
                Map<String, Object> map = new HashMap<>();
                // subject_id is always sent, while uid is added only when a user is logged in.
                map.put("subject_id", params[0]);
                if (!StringUtils2.isEmpty(App.getUid()))
                    map.put("uid", App.getUid());
                JSONCallback callback = new APIUtils.RequestBuilder<>(null, ChapterPracticeResult.class)
                        .request(getResources(), R.string.api_chapter_url, map, ChapterPracticeAct.this);
                // On success the callback's data is cast to ChapterPracticeResult; otherwise the
                // message is logged and the method falls through to return null.
                if (callback.getSuccess())
                    return (ChapterPracticeResult) callback.getData();
                else
                    LogUtil.log(callback.getSuccess() + "/" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.log("获取免费试听异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 显示章节
         */
        protected void showChapters(ChapterPracticeResult result) {
            LogUtil.log("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            // A null result shows the empty layout but leaves the chapters list untouched.
            if (result == null) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // The subject title from the response, when present, overrides the title set from
                // a popup choice.
                if (result.subject != null)
                    titleView.setText(result.subject.title);

                // An empty chapter list shows the empty layout and keeps the current chapters; a
                // non-empty one replaces them and hides that layout.
                if (result.chapter.size() > 0) {
                    if (chapters.size() > 0)
                        chapters.clear();
                    chapters.addAll(result.chapter);
                    chapterAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
