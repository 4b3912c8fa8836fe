/*
 * Shows favourite questions in a ViewPager, either a single question passed in the intent (type
 * "1") or a list read from DataCache (type "2"). A heading for the current question's type and a
 * position counter over the total are set for the first page and updated on each page change. The
 * cancel-favourite button sends the id held in the chapter field to the server in a
 * CancelFavoriteTask; on success the task posts a FlagState event and shows a toast, and on
 * failure it shows the server's message.
 */
package com.drarovik.main.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.question2.ChapterHomeworkIndexPagerAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.FlagState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.DataCache;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问题收藏夹
 * <p/>
 * 收藏题目显示界面
 */
public class CollectionHomeworkAct extends BaseActivity {
    private LinearLayout collectionLayout, showLayout, submitLayout;
    private TextView sizeView, showSizeView;
    private TextView titleView, typeView;
    private ViewPager pager;
    private ChapterHomeworkIndexPagerAdapter pagerAdapter;
    private List<ChapterHomeworkResult> homeworks = new ArrayList<>();
    private String questionType = "";
    private String chapterName = "";
    /**
     * Holds the question whose id the cancel button sends; only the type "1" path replaces this
     * default.
     */
    private ChapterHomeworkResult chapter = new ChapterHomeworkResult();


    @Override
    protected int getContentView() {
        return R.layout.layout_collection_hmework;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHideBar = true;
        super.onCreate(savedInstanceState);
        //初始化视图
        showLayout = (LinearLayout) findViewById(R.id.ll_show);
        titleView = (TextView) findViewById(R.id.tv_name);

        showSizeView = (TextView) findViewById(R.id.tv_show_size);
        sizeView = (TextView) findViewById(R.id.tv_size);
        submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
        questionType = getIntent().getStringExtra("type");
        // Type "1" shows the question passed as the "chapter" extra, shows the counter row and
        // hides the submit bar.
        if ("1".equals(questionType)) {
            //单个收藏题目
            showLayout.setVisibility(View.VISIBLE);
            chapter = (ChapterHomeworkResult) getIntent().getSerializableExtra("chapter");
            homeworks.add(chapter);
            titleView.setText(chapter.CnName);
            submitLayout.setVisibility(View.GONE);
        } else if ("2".equals(questionType)) {
            //从缓存读取题目列表
            showLayout.setVisibility(View.GONE);
            chapterName = getIntent().getStringExtra("name");
            if (DataCache.getInstance().getHomeworks() != null)
                homeworks = DataCache.getInstance().getHomeworks();
            titleView.setText(chapterName);
        }

        // Total count and a 1-based position: with three questions the screen shows 1 of 3.
        sizeView.setText("" + homeworks.size());
        showSizeView.setText("1");

        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
        typeView = (TextView) findViewById(R.id.tv_opt_type);
        pager = (ViewPager) findViewById(R.id.pager);
        // An empty list, such as type "2" with nothing cached, has no first question to show.
        if (homeworks.size() > 0) {
            showQuestionType(0);
        }
        // 绑定pager
        pagerAdapter = new ChapterHomeworkIndexPagerAdapter(getSupportFragmentManager(), homeworks);
        pager.setAdapter(pagerAdapter);
        // The listener keeps the type heading and counter in step with the visible page.
        pager.setOnPageChangeListener(createPageListener());
        //取消收藏
        collectionLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                LoadingDialogUtil.getInstance().show(CollectionHomeworkAct.this, "取消收藏中。。。");
                // Sends the id held in chapter; the dialog is dismissed in showCancelResult.
                new CancelFavoriteTask().execute(chapter.id);
            }
        });
        //返回
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                CollectionHomeworkAct.this.finish();
            }
        });
        //交卷
        findViewById(R.id.ll_submit).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ToastUtil.show("没有题可以做了哦");
            }
        });
    }

    /**
     * 根据题目类型，显示对应的题目类型内容
     */
    private void showQuestionType(int index) {
        // Maps type codes "1" to "7" to the matching section heading; any other code leaves the
        // heading empty, and "4", for example, shows the fourth heading.
        ChapterHomeworkResult homework = homeworks.get(index);
        String type = "";
        if ("1".equals(homework.type)) {
            type = "一、单项选择题";
        } else if ("2".equals(homework.type)) {
            type = "二、多项选择题";
        } else if ("3".equals(homework.type)) {
            type = "三、不定向选择题";
        } else if ("4".equals(homework.type)) {
            type = "四、判断题";
        } else if ("5".equals(homework.type)) {
            type = "五、问答题";
        } else if ("6".equals(homework.type)) {
            type = "六、共享题干";
        } else if ("7".equals(homework.type)) {
            type = "七、共享答案";
        }
        typeView.setText(type);
    }

    /**
     * 创建分页监听
     */
    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item and shows it 1-based, so index 0 displays "1".
                int index = pager.getCurrentItem();
                showQuestionType(index);
                showSizeView.setText("" + (index + 1));
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        };
    }

    /**
     * 取消收藏异步任务
     */
    private class CancelFavoriteTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in requestCancel on the background thread and read in showCancelResult; it stays
         * empty when the failure came from the network check or an exception.
         */
        private String failMessage = "";

        @Override
        protected Boolean doInBackground(String... params) {
            return requestCancel(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showCancelResult(result);
        }

        /**
         * 请求取消收藏题目
         *
         * @param params 异步任务参数
         * @return 返回是否取消成功。
         */
        protected Boolean requestCancel(String... params) {
            try {
                Log.d("CollectionHomeworkAct", "异步线程下载数据...");
                App app = (App) App.getInstance().getApplicationContext();
                // A missing application context or no network ends the request with false before
                // anything is sent.
                if (app == null || !app.isNetworkAvailable()) {
                    Log.d("CollectionHomeworkAct", "获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> map = new HashMap<>();
                // Sends the logged-in uid and the question id as item_id.
                map.put("uid", App.getUid());
                map.put("item_id", params[0]); //题目Id
                JSONCallback callback = new APIUtils.RequestBuilder<>(null, Boolean.class)
                        .request(getResources(), R.string.api_del_favorites_url, map, CollectionHomeworkAct.this);
                // Only a successful callback yields true; a failure message or an exception falls
                // through to false.
                if (callback.getSuccess())
                    return callback.getSuccess();
                else {
                    failMessage = callback.getMsg();
                    Log.e("CollectionHomeworkAct", "取消收藏题目:" + callback.getMsg());
                }
            } catch (Exception e) {
                Log.e("CollectionHomeworkAct", "取消收藏题目异常:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * 显示取消结果
         */
        protected void showCancelResult(Boolean result) {
            Log.d("CollectionHomeworkAct", "前台数据处理..." + failMessage);
            LoadingDialogUtil.getInstance().dismiss();
            // On success a FlagState with checked set is posted on the default EventBus before the
            // toast.
            if (result) {
                // 发送收藏状态变更事件
                FlagState dataState = new FlagState();
                dataState.checked = true;
                EventBus.getDefault().post(dataState);
                ToastUtil.show("取消收藏成功");
            } else {
                ToastUtil.show(failMessage);
            }
        }
    }
}
