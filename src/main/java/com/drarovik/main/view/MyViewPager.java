package com.drarovik.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager whose height follows the current page, so it can sit inside a ScrollView.
 */
public class MyViewPager extends ViewPager {

	private int current;
	/**
	 * Pages by position. An unregistered page keeps ViewPager's own measuring.
	 */
	private final Map<Integer, View> objs = new HashMap<Integer, View>();

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Registers the root view of page position. */
	public void setObjectForPosition(View view, int position) {
		objs.put(position, view);
	}

	/** Sizes the pager to page position. */
	public void resetHeight(int position) {
		// Has an effect only if a page was registered for this position.
		current = position;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View page = objs.get(current);
		if (page != null) {
			// Unbounded height gives the page's full content height, which the pager then takes
			// exactly.
			page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
