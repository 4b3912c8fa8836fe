/*
 * Shows the signed-in user's notes in a list whose rows swipe open a single delete button, and
 * opens a note's detail screen on tap. LoadNotesTask fetches the notes for App.getUid() off the
 * main thread, then refills the notes list in place and toggles the empty view. Deleting removes
 * the row at once and sends the note id to the server through DeleteNoteTask, whose result only
 * dismisses the loading dialog and is logged. onCreate must wire the views and adapter before any
 * task runs, since both tasks' result handlers touch them.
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
import com.drarovik.main.adapter.MeNotesAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.course.NoteInfoActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MeNotesResult;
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
 * 我的笔记
 */
public class MeNotesAct extends BaseActivity {

    private SwipeMenuListView listView;
    private MeNotesAdapter adapter;
    /**
     * Handed to the adapter and used by both tasks; it is only changed in place (clear, addAll,
     * remove), never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<MeNotesResult> notes = new ArrayList<>();
    /**
     * Shown when notes is empty; its visibility is recomputed after every load and every delete.
     */
    private LinearLayout emptyView;

    @Override
    protected int getContentView(){
        return R.layout.layout_me_notes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        listView = (SwipeMenuListView) findViewById(R.id.notes_list);
        emptyView = (LinearLayout) findViewById(R.id.lv_show);
        //加载数据
        adapter = new MeNotesAdapter(this,notes);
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
                deleteItem.setWidth(DensityUtil.dip2px(MeNotesAct.this, 90.0F));
                // set item icon
                deleteItem.setIcon(R.drawable.ic_order_list_sc);
                // add to menu
                menu.addMenuItem(deleteItem);
                }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index){
                    case 0:{
                        // The note id is read before remove(position); reversing the order would
                        // send the id of the note that slid into this position, or throw on the
                        // last row. The row leaves the list without waiting for the server's
                        // answer.
                        new DeleteNoteTask().execute(notes.get(position).note_id);
                        notes.remove(position);
                        // Example: deleting the only note leaves size 0, so the empty view becomes
                        // VISIBLE.
                        emptyView.setVisibility(notes.size() == 0 ?View.VISIBLE:View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        // set SwipeListener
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
                // Copies the tapped note's fields into extras; "type" is "notes" here and "msg"
                // when the message list opens the same screen.
                MeNotesResult note = notes.get(position);
                Intent intent = new Intent(MeNotesAct.this,NoteInfoActivity.class);
                intent.putExtra("id",note.note_id);
                intent.putExtra("content",note.Content);
                intent.putExtra("title",note.Title);
                intent.putExtra("date",note.create_time);
                intent.putExtra("type","notes");
                startActivity(intent);
            }
        });
        new LoadNotesTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the list again whenever the activity returns to the foreground, for example
        // after the detail screen closes.
        new LoadNotesTask().execute();
    }

    /**
     * Fetches notes in doInBackground and applies them on the main thread in onPostExecute; a null
     * result stands for any failure.
     */
    private class LoadNotesTask extends AsyncTask<String, Void, List<MeNotesResult>> {
        private String errorMsg = "";
        @Override
        protected List<MeNotesResult> doInBackground(String... strings) {
            return loadNotes(strings);
        }

        @Override
        protected void onPostExecute(List<MeNotesResult> notesList) {
            showNotes(notesList);
        }

        protected List<MeNotesResult> loadNotes(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // No context or no network returns null without a request, which showNotes renders
                // as an empty list.
                App application = (App) App.getInstance().getApplicationContext();
                if (application == null || !application.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("uid", App.getUid());
                // The request runs synchronously on the worker thread, sending the user id, and
                // its data is typed as an array of MeNotesResult.
                JSONCallback<MeNotesResult[]> callback = new APIUtils.RequestBuilder<MeNotesResult[]>(null, MeNotesResult[].class).request(getResources(), R.string.api_select_note_url, parameters, MeNotesAct.this);
                if (callback.getSuccess()) {
                    // Arrays.asList gives a fixed-size view, but showNotes copies it into notes,
                    // which stays a growable ArrayList.
                    return Arrays.asList(callback.getData());
                }
                errorMsg = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                // Any exception, including a failed cast or a parse error, is logged and falls
                // through to return null.
                LogUtil.debug("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        protected void showNotes(List<MeNotesResult> items) {
            LogUtil.debug("前台数据处理...");
            //结束对话框
            LoadingDialogUtil.getInstance().dismiss();
            // Clearing first makes the result replace rather than append; example: a null result
            // after three notes were shown leaves zero notes and shows the empty view.
            if(notes.size() > 0){
                notes.clear();
            }
            if (items != null && items.size() > 0) {
                notes.addAll(items);
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(notes.size() == 0 ?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Sends one note id to the server; the list has already been updated locally, so the outcome
     * only ends in logging.
     */
    private class DeleteNoteTask extends AsyncTask<String, Void, Boolean> {
        private String errorMsg = "";
        @Override
        protected Boolean doInBackground(String... strings) {
            return deleteNote(strings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showDeleteResult(success);
        }

        protected Boolean deleteNote(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                App application = (App) App.getInstance().getApplicationContext();
                if (application == null || !application.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> parameters = new HashMap<>();
                // Only the first argument is used; execute is called with exactly one id.
                parameters.put("note_id", params[0]);
                JSONCallback<Boolean> callback = new APIUtils.RequestBuilder<Boolean>(null, Boolean.class).request(getResources(), R.string.api_del_note, parameters, MeNotesAct.this);
                if (callback.getSuccess()) {
                    // getSuccess is already true here, so this returns true.
                    return callback.getSuccess();
                }
                errorMsg = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.debug("删除我的笔记:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * Takes the success flag but only dismisses the loading dialog and logs errorMsg, which is
         * empty unless the server reported a failure.
         */
        protected void showDeleteResult(Boolean success) {
            LogUtil.debug("前台数据处理..." + errorMsg);
            //结束对话框
            LoadingDialogUtil.getInstance().dismiss();
        }
    }
}
