/*
 * Lists the user's play records in a pull-to-refresh list and replays one full screen when tapped.
 * A single records list is shared by the activity and RecordAdapter. LoadRecordsTask fetches a
 * page by uid in the background, then either replaces the list (first load and pull down) or
 * appends to it (pull up). page and loadMode are set before each task starts; page is read by the
 * request and loadMode only when the result arrives. After every load the empty view is shown when
 * the list has no records.
 */
package com.drarovik.main.course;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PlayRecord;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.view.PullToRefreshBase;
import com.drarovik.main.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PlayRecordActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private View backButton;

    private PullToRefreshListView recordList;
    private RecordAdapter adapter;
    private LinearLayout emptyView;

    /**
     * The same instance is handed to RecordAdapter, which changes it in place; reassigning this
     * field would leave the adapter and onItemClick reading different lists.
     */
    private List<PlayRecord> records = new ArrayList<PlayRecord>();
    /**
     * 1-based page number, sent to the server under the key limit; pull down resets it to 1 and
     * pull up advances it.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Either pull_refresh or pull_load; compared case-insensitively in onRecordsLoaded to choose
     * replace or append.
     */
    private String loadMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHideStatusBar = true;
        super.onCreate(savedInstanceState);
        // 找到布局组件
        this.bindViews();
        // 配置视图
        this.setupList();
        // 刷新数据
        this.refreshData();
    }

    /**
     * 功能描述:找到布局组件
     */
    private void bindViews() {
        backButton = this.findViewById(R.id.btn_return);
        emptyView = (LinearLayout) this.findViewById(R.id.nodata_view);
        recordList = (PullToRefreshListView) this.findViewById(R.id.list_play_records);
    }

    /**
     * 功能描述:设置记录列表
     */
    private void setupList() {
        backButton.setOnClickListener(this);
        adapter = new RecordAdapter(records);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(this);
        // BOTH enables pull down (reload page 1) and pull up (next page) on the same list.
        recordList.setMode(PullToRefreshBase.Mode.BOTH);
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Page 1 with pull_refresh means the result replaces whatever is listed, even when
                // it is null.
                page = 1;
                loadMode = "pull_refresh";
                new LoadRecordsTask().execute(new String[0]);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // A failed load rolls the page back in onRecordsLoaded, so the next pull asks for
                // the same page again.
                page++;
                loadMode = "pull_load";
                new LoadRecordsTask().execute(new String[0]);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 功能描述:按钮点击
     *
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        LogUtil.debug("按钮点击..." + v);
        switch (v.getId()) {
            case R.id.btn_return://返回事件
                LogUtil.debug("返回按钮事件...");
                PlayRecordActivity.this.finish();
                break;
        }
    }

    /**
     * 功能描述:选择记录项触发
     *
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View,
     * int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of the records: position 1 opens records.get(0).
        int index = position - 1;
        if (records == null || records.size() <= index) {
            return;
        }
        PlayRecord record = records.get(index);

        Intent intent = new Intent(this, FullScreenAct.class);
        // FullScreenAct reads only scname, lessonid, videourl and pos; the other extras here carry
        // empty values.
        intent.putExtra("scid", "");
        intent.putExtra("teachname", "");
        intent.putExtra("desc", "");
        intent.putExtra("scname", record.CnName);

        intent.putExtra("videourl", record.VideoUrl);
        // The same pos the row formats as mm:ss; FullScreenAct scales it by 1000 to get its start
        // offset.
        intent.putExtra("pos", record.pos);
        intent.putExtra("lessonid", record.lessonid);
        intent.putExtra("number", 0);

        startActivity(intent);
    }

    /**
     * 功能描述:格式化时长
     */
    private static String formatDuration(long duration) {
        // Splits seconds into minutes and seconds, each left-padded to two digits: 125 gives
        // "02:05", and 6000 gives "100:00" since padding never shortens.
        long minute = duration / 60;
        long second = duration % 60;
        return StringUtils.leftPad(String.valueOf(minute), 2, '0') + ":" + StringUtils.leftPad(String.valueOf(second), 2, '0');
    }

    /**
     * 功能描述:刷新数据
     */
    private void refreshData() {
        this.page = 1;
        this.loadMode = "pull_refresh";
        // Only this initial load shows the loading dialog; pulls rely on the list's own indicator,
        // yet every completion dismisses the dialog.
        LoadingDialogUtil.getInstance().show(this, "正在加载中...");
        new LoadRecordsTask().execute(new String[0]);
    }

    /**
     * Task:异步获取听课记录
     */
    private class LoadRecordsTask extends
            AsyncTask {
        /**
         * 错误消息描述
         */
        private String errorMsg = "";

        /**
         * 功能描述:执行异步下载
         *
         * @see AsyncTask#doInBackground(Object[])
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return this.fetchRecords((String[]) params);
        }

        /**
         * 功能描述:异步完成前台代码处理
         *
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            this.onRecordsLoaded((List<PlayRecord>) result);
        }

        /**
         * 功能描述:执行异步下载
         */
        protected List<PlayRecord> fetchRecords(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // 获取上下文
                App app = (App) getApplicationContext();
                // No network returns null without a request; the handler treats null as an empty
                // page.
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }

                Map<String, Object> pMap = new HashMap<String, Object>();
                pMap.put("uid", App.getUid());
                pMap.put("limit", page);
                JSONCallback<PlayRecord[]> lJSONCallback = new APIUtils.RequestBuilder<PlayRecord[]>(null, PlayRecord[].class).request(
                        PlayRecordActivity.this.getResources(), R.string.api_play_record_url, pMap, PlayRecordActivity.this);
                if (lJSONCallback.getSuccess()) {
                    // Wraps the response array as a fixed-size list; appendRecords copies its
                    // items into records, so this list itself is never modified.
                    return Arrays.asList(lJSONCallback.getData());
                }
                // A failed response falls through to return null after logging its message.
                errorMsg = lJSONCallback.getMsg();
                LogUtil.debug("下载网络异常:" + lJSONCallback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步获取听课记录:" + e.getMessage(), e);
                return null;
            }
            return null;
        }

        /**
         * 功能描述:完成前台代码处理
         */
        protected void onRecordsLoaded(List<PlayRecord> result) {
            LoadingDialogUtil.getInstance().dismiss();
            recordList.onRefreshComplete();
            // loadMode is read here at completion, so it reflects the most recent pull if two
            // loads overlap.
            if (loadMode.equalsIgnoreCase("pull_refresh")) {
                // A null or empty result clears the list, e.g. refreshing offline leaves no rows
                // and shows the empty view.
                adapter.replaceRecords(result);
            } else {
                // Only null rolls the page back; a successful but empty page keeps the advanced
                // number, so the next pull up asks for the one after it.
                if (result == null) {
                    page--;
                }
                adapter.appendRecords(result);
            }
            // Based on the shared list after replace or append, so a failed pull up keeps the
            // earlier rows visible.
            emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 功能：听课记录适配器
     */
    private class RecordAdapter extends BaseAdapter {
        /**
         * 听课记录集合
         */
        private final List<PlayRecord> records;

        /**
         * 初始化
         */
        public RecordAdapter(List<PlayRecord> records) {
            this.records = records;
        }


        /**
         * 功能描述:获取Item计数
         *
         * @see BaseAdapter#getCount()
         */
        @Override
        public int getCount() {
            // Counts the shared list directly, so it always matches what onItemClick indexes.
            return this.records == null ? 0 : this.records.size();
        }

        /**
         * 功能描述:获取Item项
         *
         * @see BaseAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return records != null && records.size() >= position ? records.get(position) : null;
        }

        /**
         * 功能描述:获取Item项ID
         *
         * @see BaseAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 功能描述:获取Item项视图
         *
         * @see BaseAdapter#getView(int, View, ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            // Recycles rows: a new row is inflated and its holder stored as the tag only when no
            // view is offered for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(PlayRecordActivity.this).inflate(R.layout.activity_play_record_item, parent, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            holder.titleView.setText(records.get(position).CnName);
            holder.timeView.setText(records.get(position).last_time);
            // Status "1" marks a finished record; any other value, including null, shows the
            // unfinished label with pos as mm:ss, e.g. 95 becomes "01:35".
            if (records.get(position).status != null && "1".equals(records.get(position).status)) {
                holder.statusView.setText("已完成观看");
            } else {
                holder.statusView.setText("未完成 " + String.format("%1$s", formatDuration(records.get(position).pos.intValue())));
            }
            return convertView;
        }

        /**
         * 功能描述:替换记录
         *
         * @param pRecords 新记录
         */
        public void replaceRecords(List<PlayRecord> pRecords) {
            // Clears before adding, so an empty or null list leaves the adapter empty rather than
            // unchanged.
            this.records.clear();
            if (pRecords != null && pRecords.size() > 0) {
                this.appendRecords(pRecords);
            }
            this.notifyDataSetChanged();
        }

        /**
         * 功能描述:添加记录
         *
         * @param pRecords 待添加记录
         */
        public void appendRecords(List<PlayRecord> pRecords) {
            // Null or empty input adds nothing but still refreshes the list view.
            if (pRecords != null && pRecords.size() > 0) {
                this.records.addAll(pRecords);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * 功能：记录绑定视图
     */
    private class RecordViewHolder {
        /**
         * Looked up once per inflated row, so getView can fill recycled rows without findViewById.
         */
        private TextView titleView;
        private TextView statusView;
        private TextView timeView;

        /**
         * 初始化
         */
        public RecordViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.record_title);
            timeView = (TextView) view.findViewById(R.id.record_time);
            statusView = (TextView) view.findViewById(R.id.record_show);
        }
    }

    @Override
    protected int getContentView() {

        return R.layout.activity_play_record;
    }

}
