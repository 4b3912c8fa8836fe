/*
 * Shows the web page whose address comes in the intent extra "url", with JavaScript on and links
 * kept inside the view; the back button closes the screen.
 */
package com.drarovik.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.view.ClickListener;

/**
 * 网页（课件）界面
 */
public class WebAct extends BaseActivity {
	private WebView webView;

	@Override
	protected int getContentView() {
		return R.layout.activity_web;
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
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		// The address is read once at creation, so showing another page needs a new intent.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
