/*
 * Shows a pull-to-refresh, paged list of the user's exercise records, keeping only rows whose
 * status is "1". Every load goes through LoadRecordTask, which copies pageNum and refreshType when
 * it is constructed, queries the record API off the main thread, and then replaces or extends
 * records on the main thread before refreshing the adapter. Loads start on view creation, on
 * pull-down (page 1, replace), on pull-up (next page, append) and on a TextState event, which sets
 * the type, subject and year filters and reloads from page 1. The fragment is registered with
 * EventBus only while its view exists.
 */
package com.drarovik.main.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drarovik.main.adapter.ProblemRecordAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.TextState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ProblemRecordResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.PullToRefreshBase;
import com.drarovik.main.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 习题记录碎片。
 */

@SuppressLint("ValidFragment")
public class ProblemRecordFragment2 extends Fragment {
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private ProblemRecordAdapter adapter;
    /**
     * Backing list of adapter; only showRecords changes it, so the list view and the click handler
     * index the same rows.
     */
    List<ProblemRecordResult> records = new ArrayList<>();//未做完
    /**
     * A 1-based page number sent as "limit"; pull-up raises it before a load, and showRecords may
     * set it back.
     */
    private int pageNum = 1;
    /**
     * Compared with the raw page length in showRecords: a page shorter than this turns off
     * pull-up.
     */
    private int pageSize = 10;
    /**
     * Taken by each load as it starts, to decide whether its page replaces the list
     * ("pull_refresh") or is appended to it ("pull_load").
     */
    private String refreshType = "";
    /**
     * These three filters are set only by TextState events and are sent with every later load;
     * empty values, and a type of "0", are left out of the request.
     */
    private String type = "";
    private String subjectId = "";
    private String examYear = "";

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View rootView = inflater.inflate(R.layout.layout_problem_on_item, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_listview);// 列表
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_empty);//空数据布局

        adapter = new ProblemRecordAdapter(getActivity(), records, "1");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one before indexing, so position 1 opens
                // records.get(0); the record goes to ProblemAtelicAct as the "close" extra with
                // type "1".
                ProblemRecordResult result = records.get(position - 1);
                Intent intent = new Intent(getActivity(), ProblemAtelicAct.class);
                intent.putExtra("type", "1");
                intent.putExtra("close", result);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Both fields must be set before the task is created, because its fields copy them
                // at construction; a change made after execute() does not reach that load.
                pageNum = 1;
                refreshType = "pull_refresh";
                new LoadRecordTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // For example, after page 1 this asks for page 2 and appends it.
                pageNum++;
                refreshType = "pull_load";
                new LoadRecordTask().execute();
            }
        });
        // The first load runs with no filters, since type, subjectId and examYear all start empty.
        pageNum = 1;
        refreshType = "pull_refresh";
        new LoadRecordTask().execute();//未做完的数据
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handMapEvent(TextState event) {
        // Events with enabled false change nothing; otherwise value, name and remark become the
        // type, subject and year filters, and the list restarts at page 1, replacing its rows.
        if (event.enabled) {
            type = event.value;
            subjectId = event.name;
            examYear = event.remark;

            pageNum = 1;
            refreshType = "pull_refresh";
            new LoadRecordTask().execute();//未做完的数据
        }
    }

    /**
     * 加载。
     */
    private class LoadRecordTask extends AsyncTask<String, Integer, List<ProblemRecordResult>> {
        // The page and refresh type this load started with; a later filter or pull changes the
        // fields while it runs.
        private final int page = pageNum;
        private final String mode = refreshType;

        @Override
        protected List<ProblemRecordResult> doInBackground(String... params) {
            return loadRecords(params);
        }

        @Override
        protected void onPostExecute(List<ProblemRecordResult> result) {
            showRecords(result);
        }

        /**
         * 加载数据。
         */
        @SuppressWarnings("unchecked")
        protected List<ProblemRecordResult> loadRecords(String... params) {
            try {
                App app = (App) getActivity().getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    Log.e("ProblemOnFgm", "网络不可用!");
                    return null;
                }
                //{"uid":<用户ID>, "type":<习题类型>, "subject_id":<科目ID>, "limit":<分页>}//
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("uid", App.getUid());//用户ID
                // "limit" carries the page number (1, 2, 3 and so on), not pageSize.
                parameters.put("limit", page);

                // A type of "0" is treated like no type, so the request then has no type key.
                if (!StringUtils2.isEmpty(type) && !"0".equals(type)) {
                    parameters.put("type", type);
                }

                if (!StringUtils2.isEmpty(subjectId)) {
                    parameters.put("subject_id", subjectId);
                }


                if (!StringUtils2.isEmpty(examYear)) {
                    parameters.put("year", examYear);
                }
                APIUtils.RequestBuilder<ProblemRecordResult[]> builder = new APIUtils.RequestBuilder<>(null, ProblemRecordResult[].class);

                JSONCallback<ProblemRecordResult[]> callback = builder.request(getResources(), R.string.api_record_url, parameters, getActivity());
                if (callback.getSuccess()) {
                    // A null data array makes Arrays.asList throw; the catch logs it and the
                    // method returns null.
                    return Arrays.asList(callback.getData());
                } else {
                    Log.e("ProblemOnFgm", callback.getSuccess() + "/" + callback.getMsg());
                }
            } catch (Exception e) {
                Log.e("ProblemOnFgm", "获取已做完未做完题目异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 显示数据。
         */
        protected void showRecords(List<ProblemRecordResult> datas) {
            Log.d("ProblemOnFgm", "前台数据处理...");
            // The pull indicator is stopped first, so it ends on every result, null included.
            listView.onRefreshComplete();
            // There are three outcomes. A non-empty page is merged. An empty or failed page during
            // pull_load, with rows already shown, moves pageNum back: a pull-up from 2 to 3 that
            // returns nothing sets it to 2 again. Anything else shows the empty layout without
            // clearing records.
            if (datas != null && datas.size() > 0) {
                // Only the refresh modes clear the old rows; pull_load appends to them.
                if ((mode.equalsIgnoreCase("click_refresh") || mode.equalsIgnoreCase("pull_refresh")) && records.size() > 0) {
                    records.clear();
                }
                for (int i = 0; i < datas.size(); i++) {
                    // Only rows with status "1" are kept, each copied field by field into a new
                    // object; a page whose rows all have another status adds nothing.
                    if ("1".equals(datas.get(i).status)) {
                        ProblemRecordResult record = new ProblemRecordResult();
                        record.paper_id = datas.get(i).paper_id;
                        record.score = datas.get(i).score;
                        record.create_time = datas.get(i).create_time;
                        record.type = datas.get(i).type;
                        record.paper_name = datas.get(i).paper_name;
                        record.num = datas.get(i).num;
                        record.status = datas.get(i).status;
                        record.id = datas.get(i).id;
                        record.year = datas.get(i).year;
                        record.subject_id = datas.get(i).subject_id;
                        record.un_num = datas.get(i).un_num;
                        records.add(record);
                    }
                }
                if (records != null && records.size() > 0) {
                    // The test uses the raw page size, not the kept count: 10 rows with 3 kept
                    // still allows pull-up, while 7 rows leaves pull-down only.
                    if (datas.size() < pageSize) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    // Reached, for example, when a refresh page had rows but none with status "1",
                    // since records was just cleared.
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else if (mode.equalsIgnoreCase("pull_load") && records.size() > 0) {
                // An empty or failed next page leaves the loaded rows shown and is asked for again
                // on the next pull-up.
                pageNum = page - 1;
            } else {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // The adapter is notified in every case, including when records was left unchanged.
            adapter.notifyDataSetChanged();
        }
    }

}
