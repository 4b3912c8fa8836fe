/*
 * Supplies PullToRefreshBase with a ListView whose first row is a header holding a ProgressBar,
 * hidden until showRefreshing(true); setAdapter and setOnItemClickListener pass straight to that
 * ListView, so positions count the header.
 */
package com.drarovik.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh ListView. Row 0 is the refresh header, so data rows start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase {

	private final ListView listView;
	private final ProgressBar progress;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		FrameLayout header = new FrameLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		header.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		// Added as not selectable, so the header row does not act as a clickable item.
		listView.addHeaderView(header, null, false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected View getRefreshableView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// An empty list counts as at the start; otherwise row 0 must be the first visible one with
		// its top not above the top padding.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int n = listView.getChildCount();
		// getCount includes the header, so with 5 adapter rows the last position is 5; the last
		// row's bottom must also sit inside the bottom padding.
		return n == 0 || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(n - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		// GONE lets the wrap-content header shrink to nothing while idle.
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}
}
