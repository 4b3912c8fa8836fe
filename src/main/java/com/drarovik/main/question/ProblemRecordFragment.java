/*
 * Lists the user's practice records from the record endpoint in pages, keeping only records whose
 * status is "0", with type, subject and year filters set by EventBus TextState events.
 * onCreateView registers on the default EventBus and onDestroyView unregisters. Each filter event,
 * the initial load and a pull-down start a ProblemRecordLoadTask at page 1, while pull-up asks for
 * the next page. The task fetches in the background, then on the main thread copies the matching
 * records into recordList, sets the pull mode from the raw page size and shows the list or the
 * empty layout. Tapping a row opens ProblemAtelicAct with that record.
 */
package com.drarovik.main.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.drarovik.main.utils.LogUtil;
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
 * 做题记录列表，只显示 status 为 "0" 的记录
 */
@SuppressLint("ValidFragment")
public class ProblemRecordFragment extends Fragment {
	private PullToRefreshListView listView;
	// 布局
	private LinearLayout emptyLayout;
	private ProblemRecordAdapter adapter;
	List<ProblemRecordResult> recordList = new ArrayList<ProblemRecordResult>();
	private int pageNo = 1;
	private final int pageSize = 10;//默认每页显示条数
	private String refreshMode="";//刷新类型:click_refresh(点击刷新)、pull_refresh(下拉刷新)、pull_load(上拉加载更多)
	private String typeCode = "";//试题类型
	private String subjectId = "";//科目
	private String year = "";//年份
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handMapEvent(TextState event) {
	   if(event.enabled) {
		   typeCode = event.value;
		   subjectId = event.name;
		   year = event.remark;
		   //默认刷新
		   pageNo=1;
		   refreshMode="pull_refresh";
		   new ProblemRecordLoadTask().execute();
	   }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Guarded so a recreated view does not register the fragment a second time.
		if (! EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.layout_problem_done_item, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
		adapter = new ProblemRecordAdapter(getActivity(), recordList,"0");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions run one ahead of recordList indexes, hence position-1.
				ProblemRecordResult result=recordList.get(position-1);
				Intent intent = new Intent(getActivity(), ProblemAtelicAct.class);
				intent.putExtra("type", "0");
				// The record's own type, which the answers and wrong questions are sent with.
				intent.putExtra("typeTopic", result.type);
				intent.putExtra("close", result);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo=1;
				refreshMode="pull_refresh";
				new ProblemRecordLoadTask().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageNo=pageNo+1;
				refreshMode="pull_load";
				new ProblemRecordLoadTask().execute();
			}
		});
		//默认刷新
		pageNo=1;
		refreshMode="pull_refresh";
		new ProblemRecordLoadTask().execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, filter events no longer reach the fragment, so none can start a load without
		// a view.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	// 线程处理
	private class ProblemRecordLoadTask extends AsyncTask<String, String, List<ProblemRecordResult>> {
		// The page and refresh type this load started with; a later filter or pull changes the fields.
		private final int page = pageNo;
		private final String mode = refreshMode;
		@Override
		protected List<ProblemRecordResult> doInBackground(String... params) {
			return this.requestData(params);
		}
		@Override
		protected void onPostExecute(List<ProblemRecordResult> result) {
			this.showResult(result);
		}

		// 请求记录
		protected List<ProblemRecordResult> requestData(String... params){
			try {
					if(!((App)getActivity().getApplicationContext()).isNetworkAvailable()){
						LogUtil.debug("网络不可用!");
						return null;
					}
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("uid", App.getUid());
					// The page number is what goes under "limit"; pageSize is not sent.
					args.put("limit", page);//页码
					// Type is omitted when empty or "0"; subject and year only when non-empty.
					if (!StringUtils2.isEmpty(typeCode)&& !"0".equals(typeCode)) {
						args.put("type", typeCode);//类型
					}
					if (!StringUtils2.isEmpty(subjectId)) {//科目
						args.put("subject_id", subjectId);
					}
					if (!StringUtils2.isEmpty(year)) {//年份
						args.put("year", year);
					}
					JSONCallback<ProblemRecordResult[]> callback = new APIUtils.RequestBuilder<ProblemRecordResult[]>(null, ProblemRecordResult[].class).request(getResources(), R.string.api_record_url, args, getActivity());
					if(callback.getSuccess()){
						// The page is returned unfiltered; the status check happens in showResult,
						// so list.size() there is the server's count.
						return Arrays.asList(callback.getData());
					} else
						LogUtil.debug(callback.getSuccess() + "/" + callback.getMsg());
			    } catch (Exception e) {
			    	// Exceptions are logged and turned into null, the same result as a failed
			    	// request.
			    	LogUtil.error("获取已做完未做完题目异常:" + e.getMessage(), e);
			    }
				return null;
		}
		// 显示结果
		protected void showResult(List<ProblemRecordResult> list) {
			LogUtil.debug("前台数据处理...");
			// Stops the pull header before the result is examined.
			listView.onRefreshComplete();
			if (list != null && list.size() > 0) {
				// The refresh clears even when none of the new records will pass the status check,
				// and then the empty layout is shown.
				if((mode.equalsIgnoreCase("click_refresh")||mode.equalsIgnoreCase("pull_refresh"))&&recordList.size()>0){
					recordList.clear();
				}
				// Each record with status "0" is copied field by field into a new
				// ProblemRecordResult and the others are skipped, e.g. a page of 10 holding 3 such
				// records adds 3 rows.
				for (int i = 0; i < list.size(); i++) {
					if("0".equals(list.get(i).status)){
						ProblemRecordResult recordBean=new ProblemRecordResult();
						recordBean.paper_id=list.get(i).paper_id;
						recordBean.score=list.get(i).score;
						recordBean.create_time=list.get(i).create_time;
						recordBean.type=list.get(i).type;
						recordBean.paper_name=list.get(i).paper_name;
						recordBean.num=list.get(i).num;
						recordBean.status=list.get(i).status;
						recordBean.id=list.get(i).id;
						recordBean.year=list.get(i).year;
						recordBean.subject_id=list.get(i).subject_id;
						recordBean.un_num=list.get(i).un_num;
						recordList.add(recordBean);
					}
				}
				// In a pull_load whose records all fail the check, pageNo stays advanced, so the
				// next pull-up moves on to the following page.
				if (recordList != null && recordList.size() > 0) {
					// Measured on the unfiltered page, so the 10-record example keeps pull-up on
					// although only 3 rows were added.
					if (list.size() < pageSize)
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					else
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else if (mode.equalsIgnoreCase("pull_load") && recordList.size() > 0) {
				// An empty or failed next page leaves the loaded rows shown and is asked for again
				// on the next pull-up.
				pageNo = page - 1;
			} else {
				// Empty or failed refresh, or no rows loaded at all: the empty layout replaces the
				// list.
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
			// Runs on every path, including the pull_load path that changes no rows.
			adapter.notifyDataSetChanged();
		}
	}
}
