package com.drarovik.main.view;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Drop-down popup that fills the screen below its anchor.
 */
public class FullScreenPopup extends PopupWindow {

	public FullScreenPopup(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// a MATCH_PARENT height would cover the anchor: keep to the space below it
		Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		// Space from the anchor's bottom to the screen's bottom, e.g. 1920 - 400 = 1520. If it is
		// zero or less, the given height stays.
		int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
		if (h > 0)
			setHeight(h);
		super.showAsDropDown(anchor);
	}
}
