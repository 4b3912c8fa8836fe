/*
 * Shows the splash layout and, each time the screen starts, waits 600 ms on a background thread
 * and reads a boolean from the "guidefile" preferences. Back on the UI thread it opens either the
 * main tabs or the exam type selection. Both routes finish this activity, so Back does not return
 * to the splash, and onRestart goes straight to the main tabs.
 */
package com.drarovik.main.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.activity.TheTestTypeAct;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.LogUtil;

/**
 * 启动显示页面
 */
public class StartActivity extends BaseActivity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag already holds its value while the base onCreate
		// runs.
		this.isHideStatusBar = true;
		super.onCreate(savedInstanceState);
		LogUtil.log("初始化...");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// 检查是否第一次运行：
		this.checkFirstLaunch();
		LogUtil.log("重载启动...");
	}
	
	/**
	 * 检查是否第一次进入
	 */
	private void checkFirstLaunch(){
		new AsyncTask<Void, Object, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					LogUtil.log("后台线程加载数据...");
					// Keeps the splash on screen for at least 0.6 s before navigating.
					Thread.sleep(600);// 启动页停留
					App app = (App) getApplicationContext();
					// Mode 0 is Context.MODE_PRIVATE.
					SharedPreferences guidePrefs = StartActivity.this.getSharedPreferences("guidefile", 0);
					if(null != app && null != guidePrefs) {
						// The flag is stored under "isfirst_" plus the guide version (set when an
						// exam type is picked) and defaults to false. True opens the main tabs; false,
						// or any exception, opens the exam type selection.
						return guidePrefs.getBoolean("isfirst_" + app.getGuideVersion(), false);
					}
				} catch (Exception e) {
					LogUtil.log("线程后台处理异常:" + e.getMessage());
				}
				return false;
			}
			@Override
			protected void onPostExecute(Boolean typeChosen) {
				this.onLoaded(typeChosen);
			}

			/**
			 * 主线程处理
			 * @param typeChosen 是否已选过考试类别。
			 */
			protected void onLoaded(Boolean typeChosen){
				LogUtil.log("主线程处理...");
				// typeChosen is never null here, because doInBackground always returns a boolean.
				if(typeChosen){
					LogUtil.log("首页...");
					StartActivity.this.openMainTab();
				}else{
					LogUtil.log("考试类别...");
					StartActivity.this.openTestTypeSelect();
				}
			}
		}.execute();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.log("重启...");
		this.openMainTab();
	}
	
	/**
	 * 打开主界面
	 */
	private void openMainTab(){
		this.startActivity(new Intent(this, MainTabAct.class));
		// Must come right after startActivity so the fade applies to this transition.
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		this.finish();
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_start;
	}

	
	/**
	 * 打开考试类别选择页面
	 */
	private void openTestTypeSelect() {
		LogUtil.log("第一次进入选择考试类别...");
		this.openActivity(TheTestTypeAct.class);
		this.finish();
	}
	
	

	
}
