/*
 * Shows one note or message passed in through intent extras and, for notes, lets the user edit and
 * save it. The type extra picks the mode: "msg" hides the edit button, so the text stays
 * read-only, while any other value, or none, shows it. The edit button makes both fields focusable
 * and swaps itself for the save button. Save checks both fields, trims them into noteTitle and
 * noteContent, locks the fields again and runs UpdateNoteTask. That task posts the id, title and
 * content in the background, then toasts the outcome and reopens editing when the save failed.
 */
package com.drarovik.main.course;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NoteInfoActivity extends BaseActivity {
    private TextView titleView;
    private ContainsEmojiEditText titleEdit;
    private TextView dateView;
    private ContainsEmojiEditText contentEdit;
    private TextView editButton;
    private TextView saveButton;
    private ImageButton backButton;
    /**
     * Sent back as note_id on save; it comes only from the intent and is never changed here.
     */
    private String noteId;
    /**
     * These start as the intent values and are replaced by the trimmed field text on each valid
     * save click, which the task then sends.
     */
    private String noteTitle;
    private String noteContent;

    /**
     * Replaced in onCreate by the type extra, which may be null; null and any value other than
     * "msg" both select note mode.
     */
    private String noteType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) this.findViewById(R.id.tv_top_name);
        titleEdit = (ContainsEmojiEditText) this.findViewById(R.id.et_title);
        dateView = (TextView) this.findViewById(R.id.tv_date);
        contentEdit = (ContainsEmojiEditText) this.findViewById(R.id.et_content);
        editButton = (TextView) this.findViewById(R.id.tv_editor);
        saveButton = (TextView) this.findViewById(R.id.tv_Save);
        backButton = (ImageButton) this.findViewById(R.id.backButton);

        noteId = this.getIntent().getStringExtra("id");
        noteTitle = this.getIntent().getStringExtra("title");
        noteContent = this.getIntent().getStringExtra("content");
        dateView.setText(this.getIntent().getStringExtra("date"));

        noteType = this.getIntent().getStringExtra("type");
        if ("msg".equals(noteType)) {
            editButton.setVisibility(View.GONE);
            titleView.setText("消息详情");
            titleEdit.setHint("暂无标题");
            contentEdit.setHint("暂无内容");
        } else {
            editButton.setVisibility(View.VISIBLE);
            titleView.setText("笔记详情");
            titleEdit.setHint("请输入笔记标题");
            contentEdit.setHint("请输入笔记内容");
        }
        // Filled before the text watchers below are added, so setting the initial text does not
        // move the cursor.
        titleEdit.setText(noteTitle);
        contentEdit.setText(noteContent);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        editButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Swaps the buttons and makes both fields focusable and clickable; the save click
                // and a successful result undo exactly these six settings.
                saveButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.setClickable(true);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.setClickable(true);
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {// 标题
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Puts the cursor at the end after each change, so typing in the middle of the
                // title jumps the cursor to its end.
                titleEdit.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {// 内容
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the content: every change leaves the cursor after the last
                // character.
                contentEdit.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Checks run in order, title then content, so only the first empty field is
                // reported.
                if ("".equals(titleEdit.getText().toString())) {
                    ToastUtil.show("标题不能为空");
                } else if ("".equals(contentEdit.getText().toString())) {
                    ToastUtil.show("内容不能为空");
                } else {
                    noteTitle = titleEdit.getText().toString().trim();
                    noteContent = contentEdit.getText().toString().trim();
                    // Leaves edit mode before the request returns; a failed save turns editing
                    // back on.
                    saveButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    titleEdit.setFocusable(false);
                    titleEdit.setFocusableInTouchMode(false);
                    titleEdit.setClickable(false);
                    contentEdit.setFocusable(false);
                    contentEdit.setFocusableInTouchMode(false);
                    contentEdit.setClickable(false);
                    // Runs with no parameters; the task reads noteId, noteTitle and noteContent
                    // from the activity.
                    new UpdateNoteTask().execute(new String[0]);
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_note_info;
    }

    /**
     * Task:修改笔记
     */
    private class UpdateNoteTask extends AsyncTask {
        /**
         * 错误描述
         */
        private String errorMsg = "";

        /**
         * Raw AsyncTask: execute is given a String[], so the cast of params to String[] succeeds,
         * and saveNote's Boolean comes back as an Object that onPostExecute casts again.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return this.saveNote((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleSaveResult((Boolean) result);
        }

        /**
         * 功能描述:执行修改笔记
         */
        protected Boolean saveNote(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // 获取上下文
                App app = (App) App.getInstance().getApplicationContext();
                // With no network the task returns false without a request, and errorMsg stays
                // empty, so the general failure toast is shown.
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return false;
                }

                // Keys are sent exactly as written, lower-case note_id but capitalised Title and
                // Content.
                Map<String, Object> pMap = new HashMap<String, Object>();
                pMap.put("note_id", noteId);
                pMap.put("Title", noteTitle);
                pMap.put("Content", noteContent);
                // A blocking call on this worker thread; the returned callback carries a success
                // flag and, on failure, a message.
                JSONCallback<Boolean> lJSONCallback = new APIUtils.RequestBuilder<Boolean>(null, Boolean.class).request(
                        NoteInfoActivity.this.getResources(), R.string.api_updata_note_url, pMap, NoteInfoActivity.this);
                if (lJSONCallback.getSuccess()) {
                    return lJSONCallback.getSuccess();
                }
                // A non-blank message here is what makes handleSaveResult show its
                // modify-the-content toast rather than the general one.
                errorMsg = lJSONCallback.getMsg();
                LogUtil.debug("下载网络异常:" + lJSONCallback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
                // Any exception, including one from the request, ends as false with errorMsg
                // untouched, so the general failure toast follows.
                return false;
            }
            return false;
        }

        /**
         * 功能描述:处理修改结果
         */
        protected void handleSaveResult(Boolean result) {
            LogUtil.debug("前台数据处理...");
            // Dismissed on every outcome, success or failure.
            LoadingDialogUtil.getInstance().dismiss();
            // A server message takes precedence: whatever its text, the user sees the fixed hint
            // instead, and the general failure toast is skipped.
            if (StringUtils.isNotBlank(errorMsg)) {
                ToastUtil.show("必须修改笔记内容才能保存");
            } else if (!result) {
                ToastUtil.show("修改失败");
            }
            Log.e("tag", result + "");
            // Repeats the read-only state already set on save click. It has no visible effect
            // unless the fields were reopened meanwhile. A failed save reopens them.
            if (result) {
                ToastUtil.show("修改成功");
                saveButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                titleEdit.setFocusable(false);
                titleEdit.setFocusableInTouchMode(false);
                titleEdit.setClickable(false);
                contentEdit.setFocusable(false);
                contentEdit.setFocusableInTouchMode(false);
                contentEdit.setClickable(false);

            } else {
                // Runs the edit button's handler to reopen editing with the text the user typed
                // still in place.
                editButton.performClick();
            }
        }
    }
}
