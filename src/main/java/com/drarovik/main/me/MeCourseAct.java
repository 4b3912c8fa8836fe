/*
 * Lists the classes the user has bought. LoadCourseTask fetches them for the stored uid in the
 * background. onPostExecute then flattens every course's classes into three parallel lists that
 * share an index: the rows shown by the adapter, each row's package ID, and its new-or-old flag.
 * Tapping a row passes the row's class fields, together with the entries at the same index of the
 * other two lists, to MyCourseAct.
 */
package com.drarovik.main.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.MeCourseResAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.course.MyCourseAct;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MeCourseResult;
import com.drarovik.main.retrofit.result.NewMeCourseResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的课程（已购班次）
 */
public class MeCourseAct extends BaseActivity {
	private ListView courseList;
	private TextView noDataView;
	private MeCourseResAdapter adapter;
	// 每行一个班次，及其所属套餐ID和新版标记
	private List<MeCourseResult.Res> classes = new ArrayList<MeCourseResult.Res>();
	/**
	 * tcids and newStatuses must keep the same length and order as classes, because a click reads
	 * all three at one position.
	 */
	private List<String> tcids = new ArrayList<String>();
	private List<Integer> newStatuses = new ArrayList<Integer>();

	@Override
	protected int getContentView() {
		return R.layout.layout_me_course;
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
		noDataView = (TextView) findViewById(R.id.nodata_view);
		courseList = (ListView) findViewById(R.id.list_courses);
		adapter = new MeCourseResAdapter(this, classes);
		courseList.setAdapter(adapter);
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MeCourseResult.Res res = classes.get(position);
				Intent intent = new Intent(MeCourseAct.this, MyCourseAct.class);
				intent.putExtra("class_id", res.SCID);
				intent.putExtra("class_name", res.CnName);
				// new_status is 1 for classes from getNewold and 0 for classes from getOld.
				intent.putExtra("new_status", newStatuses.get(position));
				intent.putExtra("JGCID", res.JGCID);
				intent.putExtra("tcid", tcids.get(position));
				startActivity(intent);
			}
		});
		LoadingDialogUtil.getInstance().show(this, getString(R.string.tips_list));
		new LoadCourseTask().execute();
	}

	private class LoadCourseTask extends AsyncTask<String, Void, NewMeCourseResult> {
		/**
		 * Stays empty after an exception, so that case shows no toast and just an empty list.
		 */
		private String errorMsg = "";

		@Override
		protected NewMeCourseResult doInBackground(String... params) {
			try {
				App application = (App) App.getInstance().getApplicationContext();
				// When offline, the task sets the network message and returns null.
				if (application == null || !application.isNetworkAvailable()) {
					errorMsg = getString(R.string.login_fail_net);
					return null;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", App.getUid());
				JSONCallback<NewMeCourseResult> result = new APIUtils.RequestBuilder<NewMeCourseResult>(null, NewMeCourseResult.class)
						.request(getResources(), R.string.api_me_course_url, map, MeCourseAct.this);
				// On success the data is returned as it is, even when it is null; on failure the
				// server message is kept for the toast.
				if (result.getSuccess()) {
					return result.getData();
				}
				errorMsg = result.getMsg();
			} catch (Exception e) {
				LogUtil.error("加载我的课程异常:" + e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(NewMeCourseResult data) {
			LoadingDialogUtil.getInstance().dismiss();
			if (StringUtils.isNotBlank(errorMsg)) {
				ToastUtil.show(errorMsg);
			}
			// All three lists are cleared together before refilling, which keeps their indexes
			// aligned.
			classes.clear();
			tcids.clear();
			newStatuses.clear();
			if (data != null) {
				// New-version courses go first, so they take the lower positions in the list.
				addCourses(data.getNewold(), 1);
				addCourses(data.getOld(), 0);
			}
			noDataView.setVisibility(classes.size() > 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 把课程（套餐或班次）的各班次加入列表
	 */
	private void addCourses(List<MeCourseResult> courses, int newStatus) {
		// Example: courses X with classes A and B, and Y with class C, at status 1 append A, B and
		// C to classes, their own TCIDs to tcids, and 1, 1, 1 to newStatuses.
		for (MeCourseResult course : courses) {
			for (MeCourseResult.Classs c : course.getClasss()) {
				// A new Res is built from each class by copying five fields; TCID goes to tcids
				// instead.
				MeCourseResult.Res res = new MeCourseResult.Res();
				res.SCID = c.SCID;
				res.CnName = c.CnName;
				res.JGCID = c.JGCID;
				res.ClassNum = c.ClassNum;
				res.ClassPath = c.ClassPath;
				classes.add(res);
				tcids.add(c.TCID);
				newStatuses.add(newStatus);
			}
		}
	}
}
