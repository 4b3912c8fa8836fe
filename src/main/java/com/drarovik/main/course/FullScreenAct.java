/*
 * Plays one lesson video full screen. onCreate sets the window to full screen, binds the logo and
 * the video view, then starts an AsyncTask. In the background the task reads the intent extras
 * into fields and picks a source: the given URL when the network is up and one was passed,
 * otherwise a downloaded file found through DownloadFactory. Back on the main thread it starts
 * playback at the saved offset or toasts a message. onBack, a UiControl callback, stops the video
 * and closes the screen.
 */
package com.drarovik.main.course;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.app.App;
import com.drarovik.main.data.LessonDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.DownloadFactory;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.yyl.videolist.listeners.UiControl;
import com.yyl.videolist.utils.V;
import com.yyl.videolist.video.VlcVideoView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FullScreenAct extends BaseActivity implements UiControl {
	private VlcVideoView videoView;
	private String scName, lessonId;
	private String videoUrl;
	private long position;
	private ImageView logoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(getContentView());
		initViews();
		startPlayback();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_full_screen;
	}

	private void initViews() {
		logoView = (ImageView) findViewById(R.id.iv_logo);
		if (App.showLogo) {
			logoView.setVisibility(View.VISIBLE);
		} else {
			// app variants that keep the logo visible
			if ("zzwl".equals("jsxt") || "xxwx".equals("jsxt")
					|| "zongtong".equals("jsxt") || "jsxt".equals("jsxt")
					|| "wxhl".equals("jsxt")) {
				logoView.setVisibility(View.VISIBLE);
			} else {
				logoView.setVisibility(View.GONE);
			}
		}

		videoView = (VlcVideoView) V.findV(this, R.id.vlc_video);
		// Hands this activity, which implements UiControl's onBack and realBack, to the view.
		videoView.onAttached(this);
	}

	private void readIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			scName = intent.getStringExtra("scname");
			lessonId = intent.getStringExtra("lessonid");
			videoUrl = intent.getStringExtra("videourl");
			// The extra is scaled by 1000 before use, so a pos of 90 starts playback at 90000; a
			// missing extra gives 0, the start.
			position = intent.getIntExtra("pos", 0) * 1000;
		}
		LogUtil.debug("getIntentData: " + position);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void startPlayback() {
		new AsyncTask<Void, Void, Object>() {// 加载播放数据
			@Override
			protected Object doInBackground(Void... params) {
				// If no source is found, this message string reaches onPostExecute and is shown as
				// a toast instead of playing.
				Object result = "无本地缓存！";
				try {
					LogUtil.debug("doInBackground: 后台数据查询播放数据...");
					// Runs on the worker thread, so the fields it fills are set before
					// onPostExecute reads position.
					readIntentData();
					App app = (App) getApplicationContext();
					if (app != null && app.isNetworkAvailable()) {
						// 参数确认
						if (StringUtils.isNotBlank(videoUrl)) {
							// A non-blank URL is streamed as given; a blank one falls back to the
							// downloaded copy below.
							result = Uri.parse(videoUrl);
						} else {
							new LessonDao();
							File videoFile = DownloadFactory
									.getInstance()
									.findLocalFile(new DownloadFactory.DownloadItemConfig(
											lessonId, scName, videoUrl));
							if (videoFile != null && videoFile.exists()) {
								LogUtil.debug("doInBackground: 本地播放地址=>" + videoFile);
								result = Uri
										.parse(videoFile.getAbsolutePath());
							}
						}
					} else {
						// Offline the URL is not used directly; the same local lookup runs, and
						// playback needs a file that exists on disk.
						new LessonDao();
						File videoFile = DownloadFactory
								.getInstance()
								.findLocalFile(new DownloadFactory.DownloadItemConfig(
										lessonId, scName, videoUrl));
						if (videoFile != null && videoFile.exists()) {
							LogUtil.debug("doInBackground: 本地播放地址=>" + videoFile);
							result = Uri.parse(videoFile.getAbsolutePath());
						}
					}
				} catch (Exception e) {
					LogUtil.error("doInBackground: 加载播放数据异常=>" + e, e);
					// The exception message, or the exception itself when it has none, becomes the
					// toast text.
					result = StringUtils.defaultString(e.getMessage(), e.toString());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Only a Uri result plays; every other result, the default message or an exception
				// text, is a String and is toasted.
				if (result instanceof Uri) {
					LogUtil.debug("onPostExecute: 开始播放" + position);
					videoView.playVideo(result.toString(), position);
				} else {
					// 提示错误
					ToastUtil.show(result.toString());
				}
			}
		}.execute();
	}

	@Override
	public void onBack() {
		LogUtil.debug("onBack: 播放完成");
		videoView.stopVideo(true);
		finish();
	}

	@Override
	public void realBack() {
		onBackPressed();
	}

}
