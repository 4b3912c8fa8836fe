/*
 * Shows the details of one closed problem record passed in through the intent under the "close"
 * extra. onCreate fills the paper name and a section heading from the record, shows a loading
 * dialog and starts CloseDetailLoadTask. The task's background step requests the item's details by
 * item_id. Its UI step hands the returned item content to a fragment pager adapter. problemItems
 * is the list shared between the task and the adapter.
 */
package com.drarovik.main.question;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.question2.ChapterHomeworkItemPagerAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkProblemResult;
import com.drarovik.main.retrofit.result.ChapterHomeworkProblemResult.Itemcontent;
import com.drarovik.main.retrofit.result.ProblemCloseResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemCloseDetailskAct extends BaseActivity {
	private TextView titleView;
	private TextView typeView;
	private ViewPager pager;
	private LinearLayout showLayout;
	/**
	 * Replaced in onCreate by the "close" extra; only paper_name, type and item_id are read from
	 * it.
	 */
	private ProblemCloseResult closeResult = new ProblemCloseResult();
	/**
	 * Holds at most one entry after a successful load; it is the list handed to the pager adapter.
	 */
	private List<Itemcontent> problemItems = new ArrayList<Itemcontent>();
	private ChapterHomeworkItemPagerAdapter pagerAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before calling super so the value is already in place when the base onCreate runs.
		isHideBar = true;
		super.onCreate(savedInstanceState);
		closeResult = (ProblemCloseResult) getIntent().getSerializableExtra("close");
		titleView = (TextView) findViewById(R.id.tv_name);
		typeView = (TextView) findViewById(R.id.tv_opt_type);
		pager = (ViewPager) findViewById(R.id.pager);
		showLayout = (LinearLayout) findViewById(R.id.ll_show);
		// The show layout stays hidden in this screen for the whole lifetime of the activity.
		showLayout.setVisibility(View.GONE);
		titleView.setText(closeResult.paper_name);
	    String typeName="";
	    // A null type falls to the empty string and so to the final else, which gives an empty
	    // heading. Codes "1" to "7" each map to one of seven numbered question-type headings; for
	    // example "4" becomes the fourth heading, and "8" gives an empty one.
	    if (closeResult.type != null) typeName = closeResult.type;
		if ("1".equals(typeName))
			typeName = "一、单项选择题";
		else if ("2".equals(typeName))
			typeName = "二、多项选择题";
		else if ("3".equals(typeName))
			typeName = "三、不定向选择题";
		else if ("4".equals(typeName))
			typeName = "四、判断题";
		else if ("5".equals(typeName))
			typeName = "五、问答题";
		else if ("6".equals(typeName))
			typeName = "六、共享题干";
		else if ("7".equals(typeName))
			typeName = "七、共享答案";
		else
			typeName = "";
		typeView.setText(typeName);
		findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				finish();
			}
		});
		// The dialog is dismissed in showResult, which runs whether the load succeeded or not.
		LoadingDialogUtil.getInstance().show(this, getString(R.string.tips_loadind));
		new CloseDetailLoadTask().execute();
	}
	@Override
	protected int getContentView() {
		return R.layout.layout_collection_hmework;
	}
	private class CloseDetailLoadTask extends AsyncTask<String, Void, ChapterHomeworkProblemResult> {
		@Override
		protected ChapterHomeworkProblemResult doInBackground(String... params) {
			try {
				App app = (App) getApplicationContext();
				// Without a network the task returns null, so the pager ends up with an empty
				// list.
				if (!app.isNetworkAvailable()) {
					LogUtil.debug("网络不可用!");
					return null;
				}
				Map<String, Object> dataParams = new HashMap<String, Object>();
				// The record's item_id is the only request parameter.
				dataParams.put("item_id", closeResult.item_id);
				JSONCallback callback = new APIUtils.RequestBuilder<ChapterHomeworkProblemResult>(null, ChapterHomeworkProblemResult.class).request(getResources(), R.string.api_error_details_url, dataParams, ProblemCloseDetailskAct.this);
				if (callback.getSuccess())
					return (ChapterHomeworkProblemResult) callback.getData();
				else {
					// On a server-reported failure the message is shown and logged, then control
					// falls through to return null.
					ToastUtil.show(callback.getMsg());
					LogUtil.debug(callback.getSuccess() + "/" + callback.getMsg());
				}
			} catch (Exception e) {
				LogUtil.error("获取错题详情异常:" + e.getMessage(), e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(ChapterHomeworkProblemResult result) {
			showResult(result);
		}
		
		/**
		 * A null result leaves problemItems as it was, empty on first load. The adapter is still
		 * rebuilt, so the pager shows no pages. A non-null result replaces any earlier content
		 * with its single itemcontent.
		 */
		protected void showResult(ChapterHomeworkProblemResult result) {
			LogUtil.debug("前台数据处理...");
			LoadingDialogUtil.getInstance().dismiss();
			// 处理数据--------------------
			if (result != null)  {
				if (problemItems.size() > 0) problemItems.clear();
				problemItems.add(result.itemcontent);
			}
			pagerAdapter = new ChapterHomeworkItemPagerAdapter(getSupportFragmentManager(), problemItems);
			pager.setAdapter(pagerAdapter);
		}
	}
}
