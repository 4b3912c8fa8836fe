/*
 * Lists practice papers stored locally, opens one for viewing, and deletes the checked ones.
 * onCreate binds the views, then OfflineLoadTask reads every paper from PaperDao on a worker
 * thread and shows the list or an empty view. The show button switches edit mode on and off, and
 * the delete button's visibility doubles as the edit-mode flag read by the other handlers.
 * OfflineDeleteTask collects the papers marked ischeck, deletes their related records through
 * ChapterHomeworkDao and then the papers through PaperDao, and reloads the list. Both tasks share
 * the papers list, which is cleared and refilled in place.
 */
package com.drarovik.main.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.OfflineAdapter;
import com.drarovik.main.data.ChapterHomeworkDao;
import com.drarovik.main.data.PaperDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperTypeResult.Papers;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 练习试卷离线页面
 */

public class OfflineAct extends BaseActivity {
    LinearLayout emptyLayout;
    ListView listView;
    /**
     * Backing list for paperAdapter, filled in place by both tasks; row positions index straight
     * into it.
     */
    private List<Papers> papers;
    private OfflineAdapter paperAdapter;
    private ChapterHomeworkDao paperDeleter;
    private PaperDao paperDao;
    /**
     * Sent as the "type" extra to the detail screen for every paper opened here.
     */
    private String paperType = "6";
    private ImageButton backButton;
    private TextView showButton;
    private TextView deleteButton;

    @Override
    protected int getContentView() {
        return R.layout.layout_offline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * The DAO and list must exist before the load task runs, since the task reads both.
     */
    private void initData() {
        paperDao = new PaperDao();
        papers = new ArrayList<Papers>();
        new OfflineLoadTask().execute();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_misg_show);
        backButton = (ImageButton) findViewById(R.id.backButton);
        showButton = (TextView) findViewById(R.id.tv_show);
        deleteButton = (TextView) findViewById(R.id.tv_del);
        //监听
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        showButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Edit mode can only be toggled while the list is showing; with the empty view
                // visible the tap does nothing.
                if(emptyLayout.getVisibility() == View.GONE){
                    //显示
                    if(deleteButton.getVisibility() == View.GONE){
                        deleteButton.setVisibility(View.VISIBLE);
                        showButton.setText("");
                        paperAdapter.setEditMode(true);
                    }else {
                        deleteButton.setVisibility(View.GONE);
                        showButton.setText("");
                        paperAdapter.setEditMode(false);
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                //处理删除
                new OfflineDeleteTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               // Rows open the detail screen only outside edit mode; while the delete button is
               // visible, taps are left to the adapter's own check handling.
               if(deleteButton.getVisibility() == View.GONE){
                   //判断是否处于编辑模式
                   //跳转
                   Papers paper=papers.get(position);
                   Bundle args = new Bundle();
                   args.putString("paper_id", paper.paper_id);
                   args.putString("paper_title", paper.item_name);
                   args.putString("time", paper.time);
                   args.putString("score", paper.score);
                   args.putString("type", paperType);
                   openActivity(SimulationDetailsAct.class,args);
               }
            }
        });
    }

    class OfflineLoadTask extends AsyncTask<Void, Object, List<Papers>> {

        @Override
        protected List<Papers> doInBackground(Void... voids) {
            return loadPapersFromDb(voids);
        }

        @Override
        protected void onPostExecute(List<Papers> papers) {
            showPapers(papers);
        }

        /**
         * Returns null if the DAO throws, which showPapers treats the same as an empty result.
         */
        protected List<Papers> loadPapersFromDb(Void... voids) {
            List<Papers> list = null;
            try {
                list = paperDao.loadAllPapers();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        protected void showPapers(List<Papers> papers) {
            // The base AsyncTask onPostExecute does nothing, so this call has no effect on the
            // result.
            super.onPostExecute(papers);
            // A new adapter is built on every successful load and attached to the list, so
            // paperAdapter is only non-null after at least one non-empty load.
            if (papers != null && papers.size() > 0) {
                OfflineAct.this.papers.clear();
                OfflineAct.this.papers.addAll(papers);
                paperAdapter = new OfflineAdapter(OfflineAct.this, OfflineAct.this.papers);
                listView.setAdapter(paperAdapter);
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    class OfflineDeleteTask extends AsyncTask<Void, Object, List<Papers>> {

        /**
         * Set by deleteSelected on the worker thread and read by refreshPapers on the UI thread; a
         * toast appears only when it is not blank.
         */
        private String errorMessage = "";

        @Override
        protected List<Papers> doInBackground(Void... voids) {
            return deleteSelected(voids);
        }

        @Override
        protected void onPostExecute(List<Papers> papers) {
            refreshPapers(papers);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ToastUtil.show("");
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Returns the reloaded paper list only when both delete steps return 0; any other count,
         * or an exception, returns null so the shown list stays as it was.
         */
        protected List<Papers> deleteSelected(Void... voids) {
            try {
                // Only papers whose ischeck flag is set are deleted; with none checked, both DAOs
                // receive an empty list.
                List<Papers> selected = new ArrayList<Papers>();
                for (Papers paper : papers) {
                    if (paper.ischeck) {
                        selected.add(paper);
                    }
                }
                paperDeleter = new ChapterHomeworkDao();
                // Related records are deleted before the papers themselves, and the paper delete
                // only runs when this step returns 0.
                int result = paperDeleter.deleteWordsByPapers(selected);
                if (result == 0) {
                    result = paperDao.deletePapers(selected);
                    if (result == 0) {
                        errorMessage = "";
                        return paperDao.loadAllPapers();
                    }
                } else {
                    errorMessage = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("doInBackground: 从数据库删除发生异常");
                errorMessage = "";
            }
            return null;
        }

        /**
         * Runs on the UI thread after a delete attempt and leaves the current list untouched when
         * the result is null.
         */
        protected void refreshPapers(List<Papers> papers) {
            LogUtil.log("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            if (StringUtils.isNotBlank(errorMessage)) {
                ToastUtil.show("" + errorMessage);
            }

            if (papers != null) {
                OfflineAct.this.papers.clear();
                OfflineAct.this.papers.addAll(papers);
                // When papers remain, edit mode stays on so more can be deleted; when none remain,
                // the list is hidden, the empty view shown and edit mode left by hiding the delete
                // button.
                if (OfflineAct.this.papers.size() > 0) {
                    paperAdapter.setEditMode(true);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    showButton.setText("");
                }
            }
        }
    }
}
