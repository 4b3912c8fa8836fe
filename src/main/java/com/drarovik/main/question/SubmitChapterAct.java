/*
 * Shows the outcome of a submitted chapter, with total, correct and wrong counts read from intent
 * extras. The headline shows the score text for typeTopic "6" or "2", and the correct text
 * otherwise. readIntentExtras must run before the views are filled, since the headline branch and
 * every count come from it. The parsing button opens CollectionHomeworkAct with type "2" and the
 * chapter name.
 */
package com.drarovik.main.question;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.DataCache;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节提交
 */
public class SubmitChapterAct extends BaseActivity {
    private TextView correctView;
    private TextView totalView;
    private TextView answeredView;
    private TextView wrongView;
    private TextView parsingView;
    private LinearLayout againLayout;
    private LinearLayout nextChapterLayout;
    /**
     * Counts from the extras "size", "isCorrect" and "isError"; each is 0 when its extra is
     * absent.
     */
    private int total, correctCount, wrongCount;
    private String correctText = "", scoreNum = "", typeTopic = "";
    private String name = "";
    private List<ChapterHomeworkResult> topics = new ArrayList<ChapterHomeworkResult>();
    private TextView resultLabelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so any use of it there already sees true.
        isHideBar = true;
        super.onCreate(savedInstanceState);
        readIntentExtras();
        correctView = (TextView) findViewById(R.id.tv_correct);
        totalView = (TextView) findViewById(R.id.tv_total);
        answeredView = (TextView) findViewById(R.id.tv_for);
        resultLabelView = (TextView) findViewById(R.id.tvview);
        // For typeTopic "6" or "2" the headline is the "scoreNum" extra, otherwise the "correct"
        // extra.
        if ("6".equals(typeTopic) || "2".equals(typeTopic)) {
            scoreNum = getIntent().getStringExtra("scoreNum");
            resultLabelView.setText("");
            correctView.setText(scoreNum);
        } else {
            resultLabelView.setText("");
            correctView.setText(correctText);
        }
        parsingView = (TextView) findViewById(R.id.tv_check_the_parsing);
        wrongView = (TextView) findViewById(R.id.tv_wrong);
        againLayout = (LinearLayout) findViewById(R.id.ll_again);
        nextChapterLayout = (LinearLayout) findViewById(R.id.ll_the_next_chapter);
        // Concatenating with "" turns these ints into text; passing an int to setText would look
        // it up as a string resource id.
        totalView.setText("" + total + "");
        answeredView.setText("" + correctCount + "");
        wrongView.setText("" + wrongCount + "");
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        againLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
            }
        });

        nextChapterLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
            }
        });

        // 试卷解析
        parsingView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Only the type and chapter name are passed on to the parsing screen.
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("name", name);
                openActivity(CollectionHomeworkAct.class, bundle);
            }
        });
    }

    private void readIntentExtras() {
        // Int extras fall back to 0 and string extras are null when absent.
        total = getIntent().getIntExtra("size", 0);
        name = getIntent().getStringExtra("name");
        correctCount = getIntent().getIntExtra("isCorrect", 0);
        wrongCount = getIntent().getIntExtra("isError", 0);
        correctText = getIntent().getStringExtra("correct");
        typeTopic = getIntent().getStringExtra("typeTopic");
        // topics keeps its empty list when the cache returns null.
        if (DataCache.getInstance().getHomeworks() != null) {
            topics = DataCache.getInstance().getHomeworks();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_submit_chapter;
    }
}
