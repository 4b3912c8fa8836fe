/*
 * Loads the list of exam types from the server when the screen opens and shows it in a ListView.
 * The adapter is built over the types list before any data arrives. LoadTypesTask later refills
 * that same list on the main thread and notifies the adapter. A failed or empty load leaves the
 * list empty, and a server error message is shown as a toast.
 */
package com.drarovik.main.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.drarovik.main.adapter.TextTypeAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.TheTestTypeResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 考试类型列表
 */
public class TheTestTypeAct extends BaseActivity {

    private ListView listView;
    /**
     * Built in onCreate over the types list itself, so refilling that list and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private TextTypeAdapter adapter;

    // 加载的数据信息
    private List<TheTestTypeResult> types = new ArrayList<TheTestTypeResult>();

    @Override
    protected int getContentView() {
        return R.layout.layout_the_text_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHideStatusBar = true;
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new TextTypeAdapter(TheTestTypeAct.this, types, "1");
        listView.setAdapter(adapter);
        //执行获取数据
        new LoadTypesTask().execute();
    }

    /**
     * 加载数据信息任务
     */
    private class LoadTypesTask extends AsyncTask<String, Void, List<TheTestTypeResult>> {
        /**
         * Set on the worker thread only when the server reports failure, and read afterwards in
         * handleResult to decide whether to show a toast.
         */
        private String errorMsg = "";//错误信息
        @Override
        protected List<TheTestTypeResult> doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(List<TheTestTypeResult> result) {
            handleResult(result);
        }

        /**
         * 异步线程下载数据加载
         *
         * @param params
         */
        protected List<TheTestTypeResult> loadInBackground(String... params) {
            try {
                LogUtil.error("\u5f02\u6b65\u7ebf\u7a0b\u4e0b\u8f7d\u6570\u636e...");
                App app = (App) getApplicationContext();
                // When the app context is missing or the device is offline it returns null without
                // a request; handleResult then empties the list and shows no toast, because
                // errorMsg stays empty.
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.error("\u83b7\u53d6\u4e0a\u4e0b\u6587\u5931\u8d25\u6216\u7f51\u7edc\u4e0d\u53ef\u7528!");
                    return null;
                }
                //列表数据检索，组织参数
                HashMap<String, Object> map = new HashMap<String, Object>();
                APIUtils.RequestBuilder<TheTestTypeResult[]> builder = new APIUtils.RequestBuilder<TheTestTypeResult[]>(null, TheTestTypeResult[].class);
                JSONCallback<TheTestTypeResult[]> callback = builder.request(getResources(), R.string.api_the_test_type_url, map, TheTestTypeAct.this);
                if (callback.getSuccess()) {
                    // Arrays.asList wraps the returned array; handleResult copies its items into
                    // types.
                    return Arrays.asList(callback.getData());
                } else {
                    errorMsg = callback.getMsg();
                    LogUtil.error("\u4e0b\u8f7d\u7f51\u7edc\u5f02\u5e38:" + callback.getMsg());
                }
            } catch (Exception e) {
                LogUtil.error("\u5f02\u6b65\u7ebf\u7a0b\u4e0b\u8f7d\u6570\u636e\u5f02\u5e38:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 处理下载的数据信息
         *
         * @param result
         */
        protected void handleResult(List<TheTestTypeResult> result) {
            LogUtil.error("\u524d\u53f0\u6570\u636e\u5904\u7406...");
            //判断是否需要弹出提示框
            if (StringUtils.isNotBlank(errorMsg)) {
                ToastUtil.show("" + errorMsg);
            }
            //重新加载数据
            types.clear();
            // types was just cleared, so a null or empty result leaves an empty list rather than
            // stale rows.
            if (result != null && result.size() > 0) {
                types.addAll(result);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
