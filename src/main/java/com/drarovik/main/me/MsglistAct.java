/*
 * Shows the user's messages in a list with the same swipe-to-delete row menu as the notes screen,
 * and opens the shared detail screen on tap. LoadMsgTask fetches messages for App.getUid() on a
 * worker thread, then replaces the contents of the messages list in place and toggles the empty
 * view. Deleting here only drops the row from the local list; no request is sent, so the next load
 * shows whatever the server returns. Loading runs once, from onCreate.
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

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.MsgListAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.course.NoteInfoActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MsgListResult;
import com.drarovik.main.swipelistview.SwipeMenu;
import com.drarovik.main.swipelistview.SwipeMenuCreator;
import com.drarovik.main.swipelistview.SwipeMenuItem;
import com.drarovik.main.swipelistview.SwipeMenuListView;
import com.drarovik.main.utils.DensityUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息
 */

public class MsglistAct extends BaseActivity{
    private SwipeMenuListView listView;
    private MsgListAdapter adapter;
    /**
     * Handed to the adapter and changed only in place; every change is followed by
     * notifyDataSetChanged, and emptyView tracks whether it is empty.
     */
    private List<MsgListResult> messages = new ArrayList<>();
    private LinearLayout emptyView;
    @Override
    protected int getContentView(){
        return R.layout.layout_msglist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyView = (LinearLayout) findViewById(R.id.ll_misg_show);
        listView = (SwipeMenuListView) findViewById(R.id.notes_list);
        // Adapter and empty view are set up before LoadMsgTask starts, since showMessages uses
        // both.
        adapter = new MsgListAdapter(this,messages);
        listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        // One item per row, so index 0 in onMenuItemClick is that delete button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ee5b5b")));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(MsglistAct.this, 90.0F));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_order_list_sc);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        // listener menu item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index){
                    case 0:{
                        // Removal is local only; example: removing one of two messages leaves one
                        // and keeps the empty view hidden.
                        messages.remove(position);
                        emptyView.setVisibility(messages.size() == 0 ? View.VISIBLE:View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Extras mirror the notes screen but with type "msg" and the message's own id,
                // title, content and time fields.
                MsgListResult msg = messages.get(position);
                Intent intent = new Intent(MsglistAct.this,NoteInfoActivity.class);
                intent.putExtra("id",msg.id);
                intent.putExtra("content",msg.content);
                intent.putExtra("title",msg.title);
                intent.putExtra("date",msg.create_time);
                intent.putExtra("type","msg");
                startActivity(intent);
            }
        });
        // Unlike the notes screen there is no onResume reload, so the list is fetched once per
        // activity instance.
        new LoadMsgTask().execute();
    }

    /**
     * A null result from loadMessages covers every failure and is rendered as an empty list.
     */
    private class LoadMsgTask extends AsyncTask<String, Void, List<MsgListResult>> {
        private String errorMsg = "";
        @Override
        protected List<MsgListResult> doInBackground(String... strings) {
            return loadMessages(strings);
        }

        @Override
        protected void onPostExecute(List<MsgListResult> msgList) {
            showMessages(msgList);
        }

        protected List<MsgListResult> loadMessages(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                App application = (App) App.getInstance().getApplicationContext();
                // Without a context or network no request is made.
                if (application == null || !application.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("uid", App.getUid());
                // Synchronous request on the worker thread with the user id; its data is typed as
                // an array of MsgListResult.
                JSONCallback<MsgListResult[]> callback = new APIUtils.RequestBuilder<MsgListResult[]>(null, MsgListResult[].class).request(getResources(), R.string.api_select_msg_url, parameters, MsglistAct.this);
                if (callback.getSuccess()) {
                    // The fixed-size list from Arrays.asList is copied into messages by
                    // showMessages, so messages stays growable.
                    return Arrays.asList(callback.getData());
                }
                errorMsg = callback.getMsg();
                LogUtil.error("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                // Exceptions are logged at error level and fall through to return null.
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        protected void showMessages(List<MsgListResult> items) {
            LogUtil.debug("前台数据处理...");
            //结束对话框
            LoadingDialogUtil.getInstance().dismiss();
            // Clearing before adding makes each load replace the list; a failed load after
            // messages were shown empties it and shows emptyView.
            if(messages.size() > 0){
                messages.clear();
            }
            if (items != null && items.size() > 0) {
                messages.addAll(items);
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(messages.size() == 0 ?View.VISIBLE:View.GONE);
        }
    }
}
