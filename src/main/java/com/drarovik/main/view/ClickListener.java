package com.drarovik.main.view;

import android.view.View;

/**
 * Click listener of the app: forwards each click to onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {

	/**
	 * Subclasses handle clicks only through onViewClick; overriding onClick skips it.
	 */
	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	protected abstract void onViewClick(View v);
}
