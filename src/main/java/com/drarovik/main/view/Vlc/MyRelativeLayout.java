/*
 * Lets code set this layout's width and height in pixels at run time by editing its existing
 * layout params.
 */
package com.drarovik.main.view.Vlc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Holder of the course video, resized when the screen turns.
 */
public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs layout params already present, as after being added to a parent; setLayoutParams
	 * applies them again and requests a new layout.
	 */
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}
}
