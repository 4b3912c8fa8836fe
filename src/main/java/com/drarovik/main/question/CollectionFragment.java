/*
 * Shows the user's collected chapter homework of type "1" as a pull-to-refresh list, fetched from
 * the collection API one page at a time. onCreateView binds the list to the shared items list and
 * starts the first load. Each pull sets page and refreshMode, then starts a fresh
 * CollectionLoadTask. The task fetches and filters a page off the main thread. Back on the main
 * thread it replaces or extends items, sets which pull directions stay enabled, and switches
 * between the list and the empty view.
 */
package com.drarovik.main.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.drarovik.main.adapter.ChapterHomeworkAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.view.PullToRefreshBase;
import com.drarovik.main.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏（收藏）
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class CollectionFragment extends Fragment {
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private ChapterHomeworkAdapter adapter;
    // Shared by the adapter, the click handler and the load task; it is changed only in
    // showChapters, on the main thread, and each change is followed by notifyDataSetChanged.
    List<ChapterHomeworkResult> items = new ArrayList<ChapterHomeworkResult>();
    // Page number sent with each request, starting at 1; pull-down resets it, pull-up advances it,
    // and a next page that brought nothing rewinds it.
    private int page = 1;
    // Size of a full server page; a page with fewer items ends paging.
    private int pageSize = 10;
    // Tells showChapters whether to replace the rows ("pull_refresh" or "click_refresh") or append
    // to them ("pull_load").
    private String refreshMode = "";
    private String type = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_collection_close_item, container, false);
        listView = (PullToRefreshListView) v.findViewById(R.id.lv_listview);
        emptyLayout = (LinearLayout) v.findViewById(R.id.layout_empty);

        adapter = new ChapterHomeworkAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of the indices in items, so the row at position 1
                // is items[0].
                ChapterHomeworkResult chapter = items.get(position - 1);
                Intent intent = new Intent(getActivity(), CollectionHomeworkAct.class);
                intent.putExtra("chapter", chapter);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Restarting from page 1 in refresh mode makes the result replace every row shown.
                page = 1;
                refreshMode = "pull_refresh";
                new CollectionLoadTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Advanced before the task is built, because the task copies page when it is
                // created; e.g. page 2 becomes a request for page 3.
                page++;
                refreshMode = "pull_load";
                new CollectionLoadTask().execute();
            }
        });

        // The first load is a refresh of page 1, so if it fails or returns nothing the empty
        // layout is shown.
        page = 1;
        refreshMode = "pull_refresh";
        new CollectionLoadTask().execute();
        return v;
    }

    // Copies, in order, only the items whose content is neither null nor empty; e.g. a page of 10
    // with 3 blank contents gives 7.
    private List<ChapterHomeworkResult> filterValid(List<ChapterHomeworkResult> list) {
        List<ChapterHomeworkResult> valid = new ArrayList<ChapterHomeworkResult>();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).content)) {
                valid.add(list.get(i));
            }
        }
        return valid;
    }

    private class CollectionLoadTask extends AsyncTask<String, Void, List<ChapterHomeworkResult>> {
        // The page and refresh type this load started with; a later pull changes the fields.
        private final int pageNo = page;
        private final String mode = refreshMode;
        // Items of the server's page, those with empty content included.
        private int received;

        @Override
        protected List<ChapterHomeworkResult> doInBackground(String... params) {
            return loadChapters(params);
        }

        @Override
        protected void onPostExecute(List<ChapterHomeworkResult> result) {
            showChapters(result);
        }

        protected List<ChapterHomeworkResult> loadChapters(String... params) {
            try {
                // Without a network the task returns null and received stays 0, which showChapters
                // handles like an empty page.
                App app = (App) getActivity().getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    Log.e("CollectionCloseFgm", "");
                    return null;
                }

                // The request carries the current user, the page number this task captured (sent
                // as "limit") and the collection type.
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("uid", App.getUid());
                parameters.put("limit", pageNo);
                parameters.put("type", type);
                JSONCallback callback = new APIUtils.RequestBuilder<ChapterHomeworkResult[]>(null,
                        ChapterHomeworkResult[].class).request(getResources(), R.string.api_collection_url,
                        parameters, getActivity());
                // 获取数据成功
                if (callback.getSuccess()) {
                    // getData holds the array type given to the builder; its full length goes into
                    // received before blank items are filtered out.
                    List<ChapterHomeworkResult> pageResult = Arrays.asList((ChapterHomeworkResult[]) callback.getData());
                    received = pageResult.size();
                    return filterValid(pageResult);
                } else {
                    Log.e("CollectionCloseFgm", callback.getSuccess() + "/" + callback.getMsg());
                }
            } catch (Exception e) {
                Log.e("CollectionCloseFgm", "" + e.getMessage(), e);
            }
            // Reached on a failed response or any exception; null sends showChapters to its empty
            // or failed-page branches.
            return null;
        }

        protected void showChapters(List<ChapterHomeworkResult> result) {
            Log.d("CollectionCloseFgm", "前台数据处理...");
            // Stops the refresh indicator first, whatever the outcome.
            listView.onRefreshComplete();
            if (null != result && result.size() > 0) {
                // Refresh modes clear the current rows so the new page replaces them; pull_load
                // appends to them.
                if (mode.equalsIgnoreCase("click_refresh")
                        || mode.equalsIgnoreCase("pull_refresh")) {
                    if (items.size() > 0)
                        items.clear();
                }
                items.addAll(result);
                if (null != items && items.size() > 0) {
                    // Items with empty content, dropped above, count towards a full page.
                    if (received < pageSize) {
                        // Example: received 6 with pageSize 10 disables pull-up; received 10 keeps
                        // both directions even if only 7 rows were kept.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else if (mode.equalsIgnoreCase("pull_load") && items.size() > 0) {
                // An empty or failed next page leaves the loaded rows shown; a page that brought
                // nothing is asked for again on the next pull-up.
                if (received == 0) {
                    page = pageNo - 1;
                }
            } else {
                // A failed or empty refresh, or a failed pull-up with no rows shown, shows the
                // empty layout instead of the list.
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // Runs on every branch so the adapter sees items after it has been cleared or
            // extended.
            adapter.notifyDataSetChanged();
        }
    }
}
