/*
 * Shows the signed-in user's collected items of type "3" as a paged pull-to-refresh list, and a
 * tapped row opens CollectionHomeworkAct. onCreateView builds the view, wires the tap and pull
 * listeners and starts the first load. Each load is a CollectionDoingLoadTask that reads pageNo
 * and refreshMode when it is created. The task fetches one page in the background and drops items
 * with empty content through filterValid. Back on the main thread it replaces or extends
 * homeworkList, turns pull-up on or off and switches between the list and the empty layout.
 */
package com.drarovik.main.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.view.PullToRefreshBase;
import com.drarovik.main.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表(type=3)
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class CollectionDoingFragment extends Fragment {
	private PullToRefreshListView listView;
	// 布局
	private LinearLayout emptyLayout;
	private ChapterHomeworkAdapter adapter;
	// Rows behind the adapter; it is handed over once in onCreateView and afterwards only cleared
	// or extended in place, each time followed by notifyDataSetChanged.
	List<ChapterHomeworkResult> homeworkList = new ArrayList<ChapterHomeworkResult>();
	private int pageNo = 1;
	// Used only to judge whether another page may exist; no request sends it.
	private final int pageSize = 10;//默认每页显示条数
	private String refreshMode="";//刷新类型:click_refresh(点击刷新)、pull_refresh(下拉刷新)、pull_load(上拉加载更多)
	// Sent as the "type" argument of every request from this fragment.
	private String typeCode = "3";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_collection_on_item, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
		adapter = new ChapterHomeworkAdapter(getActivity(),homeworkList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The adapter row for homeworkList index 0 arrives as position 1, hence the minus
				// one; the item travels in the Intent together with type "1".
				ChapterHomeworkResult chapter = homeworkList.get(position - 1);
				Intent intent = new Intent(getActivity(), CollectionHomeworkAct.class);
				intent.putExtra("chapter", chapter);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo=1;
				refreshMode="pull_refresh";
				new CollectionDoingLoadTask().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Advanced before the task is built so the task captures the next page, e.g. 2
				// right after the first load.
				pageNo=pageNo+1;
				refreshMode="pull_load";
				new CollectionDoingLoadTask().execute();
			}
		});
		//默认刷新
		pageNo=1;
		refreshMode="pull_refresh";
		new CollectionDoingLoadTask().execute();
		return view;
	}
	
	// 线程处理
	private class CollectionDoingLoadTask extends AsyncTask<String, String, List<ChapterHomeworkResult>> {
		// The page and refresh type this load started with; a later pull changes the fields.
		private final int page = pageNo;
		private final String mode = refreshMode;
		// Items of the server's page, those with empty content included.
		private int received;
		@Override
		protected List<ChapterHomeworkResult> doInBackground(String... params) {
			return this.requestData(params);
		}
		@Override
		protected void onPostExecute(List<ChapterHomeworkResult> result){
			this.showResult(result);
		}
		// 请求记录
		protected List<ChapterHomeworkResult> requestData(String... params){
			try {
				if(!((App)getActivity().getApplicationContext()).isNetworkAvailable()){
					LogUtil.debug("网络不可用!");
					return null;
				}
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("uid", App.getUid());
				// The page number, not a count, goes under the "limit" key.
				args.put("limit", page);
				args.put("type", typeCode);
				JSONCallback<ChapterHomeworkResult[]> callback = new APIUtils.RequestBuilder<ChapterHomeworkResult[]>(null, ChapterHomeworkResult[].class).request(getResources(), R.string.api_collection_url, args, getActivity());
				if(callback.getSuccess()){
					List<ChapterHomeworkResult> list=Arrays.asList(callback.getData());
					// received keeps the count before filtering so the last-page test in
					// showResult sees what the server sent, e.g. 10 items with 2 empty ones give
					// received 10 but only 8 rows.
					received=list.size();
					    list=filterValid(list);
					return list;
				}else{
					LogUtil.debug(callback.getSuccess()+ "/" + callback.getMsg());
				}
			}catch (Exception e) {
				// Any exception ends in null, which showResult handles like a failed or empty
				// request.
				LogUtil.error("获取练习模式试题异常:" + e.getMessage(), e);
			}
			return null;
		}
		// 显示结果
		protected void showResult(List<ChapterHomeworkResult> list){
			LogUtil.debug("前台数据处理...");
			// Called first so the pull header stops on every outcome.
			listView.onRefreshComplete();
			if(list!=null&&list.size()>0){
				// A refresh replaces the rows; pull_load appends to them.
				if((mode.equalsIgnoreCase("click_refresh")||mode.equalsIgnoreCase("pull_refresh"))&&homeworkList.size()>0){
					homeworkList.clear();
				}
				homeworkList.addAll(list);
				if(homeworkList!=null&&homeworkList.size()>0){
					// A server page shorter than pageSize is taken as the last one, so pull-up is
					// turned off; rows dropped by the filter do not count.
					if(received<pageSize){
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else if(mode.equalsIgnoreCase("pull_load")&&homeworkList.size()>0){
				// An empty or failed next page leaves the loaded rows shown; a page that brought
				// nothing is asked for again on the next pull-up.
				if(received==0){
					// With page 3 empty, pageNo falls back to 2 and the next pull-up asks for 3
					// again; received also stays 0 after a failed request, so failures are retried
					// the same way.
					pageNo=page-1;
				}
			}else{
				// Reached for an empty refresh, or any empty result with no rows yet; rows from an
				// earlier load stay in homeworkList but the list is hidden.
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 去掉题干参数为空的试题
	 */
	private List<ChapterHomeworkResult> filterValid(List<ChapterHomeworkResult> listData){
		// listData comes from Arrays.asList, a fixed-size view, so the kept items are copied into
		// a new list in their order; items whose content is null or empty are dropped.
		List<ChapterHomeworkResult> list = new ArrayList<ChapterHomeworkResult>();
		for (int i = 0; i < listData.size(); i++) {
			if(!TextUtils.isEmpty(listData.get(i).content)){
				list.add(listData.get(i));
			}
		}
		return list;
	}
}
