/*
 * Download manager for lesson videos. Lessons handed in through the intent are stored in the
 * download_list preferences, and loadItems then rebuilds the list from that store in key order. It
 * starts one DownloadTask for each lesson that is neither downloaded nor already in the static
 * downloading set. Each task streams its video into a .tmp file and renames it onto the local path
 * from DownloadFactory, then removes its id from the set and refreshes the list. The rows show
 * downloaded, downloading or failed, worked out from the file and the set.
 */
package com.drarovik.main.course;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.Lesson;
import com.drarovik.main.utils.DownloadFactory;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理：下载中及已下载的课时视频
 */
public class DownloadAct extends BaseActivity {
	private static final OkHttpClient client = new OkHttpClient();
	// 正在下载的课时ID
	private static final Set<String> downloading = new HashSet<String>();

	private ListView listView;
	private TextView noDataView;
	private DownloadAdapter adapter;
	private List<DownloadFactory.DownloadItemConfig> items = new ArrayList<DownloadFactory.DownloadItemConfig>();
	private SharedPreferences downloadList;// 下载列表：课时ID -> 名称\t地址

	@Override
	protected int getContentView() {
		return R.layout.activity_download;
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
		listView = (ListView) findViewById(R.id.list_download);
		adapter = new DownloadAdapter();
		listView.setAdapter(adapter);
		downloadList = getSharedPreferences("download_list", Context.MODE_PRIVATE);
		// 要下载的课时：一个列表或单个课时
		Serializable extra = getIntent().getSerializableExtra("ycl_modify");
		// A List extra adds every element, each cast to Lesson.Old; an extra of any other type
		// adds nothing.
		if (extra instanceof List) {
			for (Object lesson : (List<?>) extra) {
				addLesson((Lesson.Old) lesson);
			}
		} else if (extra instanceof Lesson.Old) {
			addLesson((Lesson.Old) extra);
		}
		loadItems();
	}

	/**
	 * 加入下载列表
	 */
	private void addLesson(Lesson.Old lesson) {
		// Entries are keyed by lesson ID, so adding the same lesson again overwrites its entry
		// instead of duplicating it.
		downloadList.edit().putString(lesson.getLessonID(), lesson.getCnName() + "\t" + lesson.getVideoUrl()).apply();
	}

	/**
	 * 读取下载列表，未下载的开始下载
	 */
	private void loadItems() {
		items.clear();
		// Copying into a TreeMap orders the rows by lesson ID.
		Map<String, ?> all = new TreeMap<String, Object>(downloadList.getAll());
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			// The limit of 2 splits at the first tab only, so a tab inside the URL stays in
			// value[1].
			String[] value = String.valueOf(entry.getValue()).split("\t", 2);
			DownloadFactory.DownloadItemConfig config = new DownloadFactory.DownloadItemConfig(entry.getKey(), value[0], value[1]);
			items.add(config);
			// The set is static, so a download still running from an earlier instance of this
			// screen is not started a second time.
			if (!DownloadFactory.getInstance().isDownloaded(config) && !downloading.contains(config.id)) {
				downloading.add(config.id);
				new DownloadTask().execute(config);
			}
		}
		noDataView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 下载课时视频到本地文件
	 */
	private class DownloadTask extends AsyncTask<DownloadFactory.DownloadItemConfig, Void, Boolean> {
		private DownloadFactory.DownloadItemConfig config;

		@Override
		protected Boolean doInBackground(DownloadFactory.DownloadItemConfig... params) {
			config = params[0];
			File file = DownloadFactory.getInstance().findLocalFile(config);
			// Writing to a temp file and renaming it at the end keeps a partial download off the
			// final path.
			File temp = new File(file.getPath() + ".tmp");
			try (Response response = client.newCall(new Request.Builder().url(config.url).build()).execute()) {
				// A non-2xx reply counts as a failure, and the temp file is never created.
				if (!response.isSuccessful()) {
					return false;
				}
				try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
				// The task's result is the outcome of the rename, so a failed rename is reported
				// as a failed download.
				return temp.renameTo(file);
			} catch (Exception e) {
				LogUtil.error("下载异常:" + e.getMessage(), e);
				// The partial temp file is deleted after any error.
				temp.delete();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// The id leaves the set on success and on failure alike, so a failed lesson shows as
			// failed and is started again by the next loadItems.
			downloading.remove(config.id);
			if (!ok) {
				ToastUtil.show(config.name + " 下载失败");
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class DownloadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownloadAct.this).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			DownloadFactory.DownloadItemConfig config = items.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(config.name);
			String state;
			if (DownloadFactory.getInstance().isDownloaded(config)) {
				state = "已下载";
			} else if (downloading.contains(config.id)) {
				state = "下载中";
			} else {
				// A lesson that is neither downloaded nor in the set is one whose last attempt
				// ended without a file.
				state = "下载失败";
			}
			((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
			return convertView;
		}
	}
}
