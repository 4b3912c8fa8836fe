/*
 * Adds a MyMediaControllerSmall along the bottom of the player and keeps its play/pause icon in
 * step with playVideo and stopVideo.
 */
package com.drarovik.main.view.Vlc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.yyl.videolist.listeners.UiControl;
import com.yyl.videolist.video.VlcVideoView;

/**
 * Course video view: the player with the small controller bar at its bottom.
 */
public class MyVlcVideoView extends VlcVideoView {

	private final MyMediaControllerSmall controller;

	public MyVlcVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		controller = new MyMediaControllerSmall(context, null);
		addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	@Override
	public void onAttached(UiControl uiControl) {
		super.onAttached(uiControl);
		// Passes the UiControl as the screen: the controller adds a full-screen button only if it
		// implements FullScreenCallback.
		controller.attach(this, uiControl);
	}

	@Override
	public void playVideo(String path, long position) {
		super.playVideo(path, position);
		// Updated after super so the icon shows the state the call left.
		controller.update();
	}

	@Override
	public void stopVideo(boolean release) {
		super.stopVideo(release);
		controller.update();
	}
}
