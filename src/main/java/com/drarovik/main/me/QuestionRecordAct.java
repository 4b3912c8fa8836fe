/*
 * Lists the user's questions in two sets, switched by a pair of tab-like text buttons, and lets a
 * row be deleted by swiping it. LoadRecordsTask fetches both sets for the current uid in one
 * request, and showRecords copies them into noreAskList and askList. askAllList, the list given to
 * the adapter, holds a copy of whichever set myAskType selects. Each switch, delete and reload
 * clears and refills askAllList in place, then calls notifyDataSetChanged and updates the no-data
 * view. Records load in onCreate and again on every onResume, so returning from AskInfoActivity
 * refreshes the list.
 */
package com.drarovik.main.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.MyQuestionAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.course.AskInfoActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MyQuestionReslut;
import com.drarovik.main.swipelistview.SwipeMenu;
import com.drarovik.main.swipelistview.SwipeMenuCreator;
import com.drarovik.main.swipelistview.SwipeMenuItem;
import com.drarovik.main.swipelistview.SwipeMenuListView;
import com.drarovik.main.utils.DensityUtil;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionRecordAct extends BaseActivity{
    private TextView modifyBtn;//编辑按钮
    private TextView offSwitchView;
    private TextView onSwitchView;
    private SwipeMenuListView listView;
    private MyQuestionAdapter adapter;
    private LinearLayout noDataView;
    // "0" 显示 noask 列表，"1" 显示 ask 列表
    private String myAskType = "1";
    /**
     * Rows of the "1" set as last loaded, minus any rows deleted while that set was shown.
     */
    private List<MyQuestionReslut.NoaskBean> askList = new ArrayList<>();
    /**
     * Rows of the "0" set, kept up to date the same way as askList.
     */
    private List<MyQuestionReslut.NoaskBean> noreAskList = new ArrayList<>();
    /**
     * The list the adapter was built with, and the one that list-view positions index into. It is
     * only cleared and refilled, never reassigned, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<MyQuestionReslut.NoaskBean> askAllList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modifyBtn = (TextView) findViewById(R.id.tv_editor);
        offSwitchView = (TextView) findViewById(R.id.btn_switch_off);
        onSwitchView = (TextView) findViewById(R.id.btn_switch_on);
        listView = (SwipeMenuListView) findViewById(R.id.list);
        noDataView = (LinearLayout) findViewById(R.id.nodata_view);
        adapter = new MyQuestionAdapter(this, askAllList);
        listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ee5b5b")));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(QuestionRecordAct.this, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_order_list_sc);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item's position inside the swiped row's menu. The creator adds only
                // the delete item, so 0 is the only case.
                switch (index) {
                    case 0:
                        // delete
                        (new DeleteAskTask()).execute(askAllList.get(position).getAskID());
                        // The askID is read before the row is removed, because removing first
                        // would shift position onto the next row. The row leaves the screen at
                        // once, whatever the server later answers.
                        askAllList.remove(position);
                        // The set on screen is rebuilt from askAllList so the deleted row does not
                        // come back when the user switches tabs. For example, with three rows on
                        // the "1" tab, deleting position 1 replaces askList with the two rows that
                        // remain.
                        if ("0".equals(myAskType)) {
                            noreAskList.clear();
                            noreAskList.addAll(askAllList);
                        } else {
                            askList.clear();
                            askList.addAll(askAllList);
                        }
                        noDataView.setVisibility(askAllList.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes askAllList because that is the list on screen. The current
                // myAskType is passed along as "type" together with the row.
                MyQuestionReslut.NoaskBean noaskBean = askAllList.get(position);
                Intent intent = new Intent(QuestionRecordAct.this, AskInfoActivity.class);
                intent.putExtra("notes", noaskBean);
                intent.putExtra("type", myAskType);
                startActivity(intent);
            }
        });
        offSwitchView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                offSwitchView.setTextColor(getResources().getColor(R.color.red1));
                offSwitchView.setBackgroundResource(R.drawable.me_switch_left_bg_style);
                onSwitchView.setTextColor(Color.WHITE);
                onSwitchView.setBackgroundColor(Color.TRANSPARENT);
                // Switching to "0" copies noreAskList into the shown list, and the "1" button
                // below does the same for askList. Nothing is fetched, so the tab shows whatever
                // the last load and any later deletes left.
                myAskType = "0";
                askAllList.clear();
                if (noreAskList != null && noreAskList.size() > 0) {
                    askAllList.addAll(noreAskList);
                }
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(askAllList.size() == 0 || askAllList == null ? View.VISIBLE : View.GONE);
            }
        });
        onSwitchView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onSwitchView.setTextColor(getResources().getColor(R.color.red1));
                onSwitchView.setBackgroundResource(R.drawable.me_switch_right_bg_style);
                offSwitchView.setTextColor(Color.WHITE);
                offSwitchView.setBackgroundColor(Color.TRANSPARENT);
                myAskType = "1";
                askAllList.clear();
                if (askList != null && askList.size() > 0) {
                    askAllList.addAll(askList);
                }
                adapter.notifyDataSetChanged();
                noDataView.setVisibility(askAllList.size() == 0 || askAllList == null ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate on first start, so two LoadRecordsTask requests run at
        // launch. Each showRecords rebuilds the lists from scratch, so the reply that arrives last
        // decides what is shown.
        loadRecords();
    }

    private void loadRecords() {
        // The loading dialog is shown on the UI thread before the task starts. showRecords
        // dismisses it whether or not the load succeeded.
        LoadingDialogUtil.getInstance().show(this, "正在加载中...");
        (new LoadRecordsTask()).execute();
    }

    /**
     * 下载数据异步任务。
     *
     */
    private class LoadRecordsTask extends AsyncTask<String, Void, MyQuestionReslut> {
        private String errorMsg = "";

        @Override
        protected MyQuestionReslut doInBackground(String... params) {
            // Called with no arguments; fetchRecords takes the uid from App.getUid().
            return fetchRecords(params);
        }
        @Override
        protected void onPostExecute(MyQuestionReslut records) {
            showRecords(records);
        }
        protected MyQuestionReslut fetchRecords(String... params) {
            try {
                LogUtil.log("异步线程下载数据...");

                App context = (App) getApplicationContext();
                // A missing context or no network returns null, which showRecords handles as an
                // empty result.
                if(context == null || !context.isNetworkAvailable()){
                    LogUtil.log("获取上下文失败或网络不可用!");
                    return null;
                }
                //请求服务器端
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("uid", App.getUid());
                JSONCallback result = new APIUtils.RequestBuilder<MyQuestionReslut>(null,
                        MyQuestionReslut.class).request(
                        getResources(),
                        R.string.api_query_ask_url,
                        paramMap, QuestionRecordAct.this);
                // Only a successful reply yields data. Otherwise the server message is kept in
                // errorMsg and logged, and null is returned, just as after an exception.
                if(result.getSuccess()){
                    return (MyQuestionReslut) result.getData();
                }
                errorMsg = result.getMsg();
                LogUtil.log("下载网络异常:"+result.getMsg());
            } catch (Exception e) {
                LogUtil.log("异步线程下载数据异常:"+e.getMessage(), e);
            }
            return null;
        }

        protected void showRecords(MyQuestionReslut records) {
            LogUtil.log("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            // Every list is emptied before it is refilled, so a reload never duplicates rows. A
            // null result leaves both sets and the screen empty, with the no-data view showing.
            if(askAllList.size() > 0){
                askAllList.clear();
            }
            noreAskList.clear();
            askList.clear();
            if(records != null){
                if(records.getNoask() != null && records.getNoask().size() > 0){
                    noreAskList.addAll(records.getNoask());
                }
                if(records.getAsk() != null && records.getAsk().size() > 0){
                    askList.addAll(records.getAsk());
                }
            }
            // The freshly loaded set that matches the current tab is copied into askAllList, so a
            // reload keeps the tab the user selected.
            if ("0".equals(myAskType)) {
                askAllList.addAll(noreAskList);
            } else {
                askAllList.addAll(askList);
            }
            adapter.notifyDataSetChanged();
            noDataView.setVisibility(askAllList.size() == 0 || askAllList == null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 删除我的提问看记录异步任务。
     *
     */
    private class DeleteAskTask extends AsyncTask<String, Void, Boolean> {
        private String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the askID that the swipe menu handler passes to execute().
            return deleteAsk(params);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            showDeleteResult(result);
        }
        protected Boolean deleteAsk(String... params) {
            try {
                LogUtil.log("异步线程下载数据...");

                App context = (App) getApplicationContext();
                if(context == null || !context.isNetworkAvailable()){
                    LogUtil.log("获取上下文失败或网络不可用!");
                    return false;
                }
                //请求服务器端
                Map<String, Object> paramMap = new HashMap<>();
                // Sends the single askID under the key "Askid". Integer.class is given as the data
                // type, but only the success flag is read.
                paramMap.put("Askid", params[0]);
                JSONCallback result = new APIUtils.RequestBuilder<Integer>(null,Integer.class).request(
                        getResources(),
                        R.string.api_del_ask,
                        paramMap, QuestionRecordAct.this);

                if(result.getSuccess()){
                    return result.getSuccess();
                }
                errorMsg = result.getMsg();
                LogUtil.log("下载网络异常:"+result.getMsg());
            } catch (Exception e) {
                LogUtil.log("删除我的笔记:"+e.getMessage(), e);
            }
            return false;
        }

        /**
         * The row was removed before the request went out, so the outcome only reaches the log,
         * and the shared loading dialog is dismissed.
         */
        protected void showDeleteResult(Boolean success) {
            LogUtil.log("前台数据处理..."+errorMsg);
            LoadingDialogUtil.getInstance().dismiss();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_question_record;
    }
}
