package com.drarovik.main.view.Vlc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yyl.videolist.video.VlcVideoView;

/**
 * Small controller bar of the course video: play/pause and full screen.
 */
public class MyMediaControllerSmall extends LinearLayout {

	/** The screen that opens the full-screen player. */
	public interface FullScreenCallback {
		void ToFullScreen();
	}

	private final ImageView playButton;
	private VlcVideoView player;

	public MyMediaControllerSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x66000000);
		playButton = new ImageView(context);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs attach() first; player stays null until then.
				if (player.isPlaying())
					player.pause();
				else
					player.start();
				update();
			}
		});
		addView(playButton);
		View space = new View(context);
		// This zero-width spacer with weight 1 pushes the full-screen button, added later, to the
		// right.
		addView(space, new LayoutParams(0, 1, 1));
	}

	/** Binds the player, and the screen that full screen opens (if it is one). */
	public void attach(VlcVideoView player, final Object screen) {
		this.player = player;
		// Only a FullScreenCallback screen gets the button; each attach call adds one more.
		if (screen instanceof FullScreenCallback) {
			ImageView fullButton = new ImageView(getContext());
			fullButton.setImageResource(android.R.drawable.ic_menu_zoom);
			fullButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((FullScreenCallback) screen).ToFullScreen();
				}
			});
			addView(fullButton);
		}
		update();
	}

	/** Shows play or pause as the player's state asks. */
	public void update() {
		// Before attach, the play icon shows.
		playButton.setImageResource(player != null && player.isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}
}
