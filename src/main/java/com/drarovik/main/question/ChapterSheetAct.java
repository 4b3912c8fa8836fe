/*
 * Shows an answer-sheet grid over the question list and current index cached in DataCache, read
 * before the adapter is built. Tapping a cell posts a SaveQuestionState event carrying that cell's
 * position and closes the screen; the back and finish buttons only close it.
 */
package com.drarovik.main.question;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.question2.ChapterHomeworkSheetAdapter;
import com.drarovik.main.event.SaveQuestionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.DataCache;
import com.drarovik.main.view.ClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡
 * <p/>
 * 显示所有题目的答题情况
 */
public class ChapterSheetAct extends BaseActivity {
    private GridView sheetGrid;
    private ChapterHomeworkSheetAdapter sheetAdapter;
    private int currentIndex;
    private List<ChapterHomeworkResult> homeworks = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.layout_chapter_sheet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place while the base class sets up the
        // screen.
        isHideBar = true;
        super.onCreate(savedInstanceState);
        //读取缓存
        loadCachedData();
        //初始化视图
        sheetGrid = (GridView) findViewById(R.id.gv_sheet);
        sheetGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击时的默认背景
        sheetGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the event as an edit and carries the tapped cell's zero-based position;
                // tapping the third cell sends count 2.
                SaveQuestionState questionState = new SaveQuestionState();
                questionState.isEdit = true;
                questionState.count = position;
                EventBus.getDefault().post(questionState);
                finish();
            }
        });
        //返回
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        //完成
        findViewById(R.id.tv_finish).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        // Built after loadCachedData, so the adapter receives the cached list and index rather
        // than the empty defaults.
        sheetAdapter = new ChapterHomeworkSheetAdapter(this, homeworks, currentIndex);
        sheetGrid.setAdapter(sheetAdapter);
    }

    /**
     * Copies both values only when the cache holds a list; otherwise homeworks stays empty and
     * currentIndex stays 0.
     */
    private void loadCachedData() {
        if (DataCache.getInstance().getHomeworks() != null) {
            homeworks = DataCache.getInstance().getHomeworks();
            currentIndex = DataCache.getInstance().getCurrentIndex();
        }
    }
}
