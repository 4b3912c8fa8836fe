/*
 * Lists the user's wrong questions from the error endpoint as a paged pull-to-refresh list,
 * narrowed by type, subject and year that arrive as EventBus TextState events. The fragment is
 * registered on the default EventBus while its view exists. An enabled event stores the three
 * filters and restarts at page 1, as the first load and a pull-down do; pull-up asks for the next
 * page. ProblemCloseLoadTask sends the page and the non-empty filters in the background, then on
 * the main thread replaces or extends closeList and decides whether more pages can be pulled.
 * Tapping a row opens ProblemCloseDetailskAct with that item.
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

import com.drarovik.main.adapter.ProblemCloseAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.event.TextState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ProblemCloseResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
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
 * 用户错题列表，可按类型、科目、年份筛选
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ProblemCloseFragment extends Fragment {
	private PullToRefreshListView listView;
	// 布局
	private LinearLayout emptyLayout;
	private ProblemCloseAdapter adapter;
	List<ProblemCloseResult> closeList = new ArrayList<ProblemCloseResult>();
	private int pageNo = 1;
	private final int pageSize = 10;//默认每页显示条数
	private String refreshMode="";//刷新类型:click_refresh(点击刷新)、pull_refresh(下拉刷新)、pull_load(上拉加载更多)
	private String typeCode = "";
	private String subjectId = "";
	private String year = "";
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handMapEvent(TextState event) {
	   if(event.enabled) {
		   typeCode = event.value;
		   subjectId = event.name;
		   year = event.remark;
		   //默认刷新
		   pageNo=1;
		   refreshMode="pull_refresh";
		   new ProblemCloseLoadTask().execute();
	   }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The isRegistered guard keeps a recreated view from registering twice.
		if (! EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.layout_problem_close_item, container,false);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
		adapter = new ProblemCloseAdapter(getActivity(),closeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// List positions start one past closeList indexes, so position 1 is the first
				// item.
				ProblemCloseResult close = closeList.get(position - 1);
				Intent intent = new Intent(getActivity(), ProblemCloseDetailskAct.class);
				intent.putExtra("close", close);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo=1;
				refreshMode="pull_refresh";
				new ProblemCloseLoadTask().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageNo=pageNo+1;
				refreshMode="pull_load";
				new ProblemCloseLoadTask().execute();
			}
		});
		//默认刷新
		pageNo=1;
		refreshMode="pull_refresh";
		new ProblemCloseLoadTask().execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once unregistered, filter events that arrive while the view is gone start no load.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	// 线程处理
	private class ProblemCloseLoadTask extends AsyncTask<String, String, List<ProblemCloseResult>> {
		// The page and refresh type this load started with; a later filter or pull changes the fields.
		private final int page = pageNo;
		private final String mode = refreshMode;
		@Override
		protected List<ProblemCloseResult> doInBackground(String... params) {
			return this.requestData(params);
		}
		@Override
		protected void onPostExecute(List<ProblemCloseResult> result) {
			this.showResult(result);
		}

		// 请求记录
		protected List<ProblemCloseResult> requestData(String... params){
			try {
				  if(!((App)getActivity().getApplicationContext()).isNetworkAvailable()){
					   Log.e("ProblemCloseFgm", "网络不可用!");
					   return null;
				  }
			      Map<String, Object> args = new HashMap<String, Object>();
			      args.put("uid", App.getUid());
			      // The page number, not a size, is sent as "limit".
			      args.put("limit", page);//页码
			      // An empty type or "0" leaves the type argument out; subject and year are
			      // likewise sent only when non-empty.
			      if (!StringUtils2.isEmpty(typeCode)&& !"0".equals(typeCode)) {
			    	  args.put("type", typeCode);//类型
			      }
			      if (!StringUtils2.isEmpty(subjectId)) {//科目
			    	  args.put("subject_id", subjectId);
			      }
			      if (!StringUtils2.isEmpty(year)) {//年份
			    	  args.put("year", year);
			      }
			      JSONCallback<ProblemCloseResult[]> callback = new APIUtils.RequestBuilder<ProblemCloseResult[]>(null, ProblemCloseResult[].class).request(getResources(), R.string.api_error_url, args, getActivity());
				  // A success with null data is handled like a failure: the message is shown and
				  // null is returned.
				  if(callback.getSuccess()&&callback.getData()!=null){
					  return Arrays.asList(callback.getData());
				  }else{
					  ToastUtil.show(callback.getMsg());
					  Log.e("ProblemCloseFgm", callback.getSuccess()+ "/" + callback.getMsg());
				  }
			    } catch (Exception e) {
			    	// Any exception also ends in null, which showResult handles like an empty
			    	// page.
			    	Log.e("ProblemCloseFgm", "获取用户的错题异常:" + e.getMessage(), e);
			    }
				return null;
		}
		// 显示结果
		protected void showResult(List<ProblemCloseResult> list) {
			Log.d("ProblemCloseFgm", "请求记录处理...");
			listView.onRefreshComplete();
			if (list != null && list.size() > 0) {
				// A refresh replaces the rows; pull_load appends them.
				if((mode.equalsIgnoreCase("click_refresh")||mode.equalsIgnoreCase("pull_refresh"))&&closeList.size()>0){
					closeList.clear();
				}
				closeList.addAll(list);
				if(closeList!=null&&closeList.size()>0){
					// Nothing is filtered here, so the page size decides directly: 7 items turn
					// pull-up off, 10 keep both directions.
					if(list.size()<pageSize){
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else if (mode.equalsIgnoreCase("pull_load") && closeList.size() > 0) {
				// An empty or failed next page leaves the loaded rows shown and is asked for again
				// on the next pull-up.
				pageNo = page - 1;
			} else {
				// An empty or failed refresh, or an empty result while no rows are loaded, hides
				// the list and shows the empty layout.
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
			// Runs on every path so the adapter sees closeList in its final state.
			adapter.notifyDataSetChanged();
		}
	}
}
