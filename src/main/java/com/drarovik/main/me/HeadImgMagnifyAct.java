/*
 * Shows the head image from the "headUrl" extra, falling back to the default drawable when loading
 * fails; tapping the image closes the screen.
 */
package com.drarovik.main.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.view.ClickListener;

/**
 * 头像放大显示
 */
public class HeadImgMagnifyAct extends BaseActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_head_img_magnify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, where BaseActivity reads it to drop the title bar.
		isHideBar = true;
		super.onCreate(savedInstanceState);
		ImageView headImage = (ImageView) findViewById(R.id.iv_head);
		// headUrl是网络地址或本地路径
		Glide.with(this).load(getIntent().getStringExtra("headUrl"))
				.error(R.drawable.wode_touxiang).into(headImage);
		// 点击关闭
		headImage.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				finish();
			}
		});
	}
}
