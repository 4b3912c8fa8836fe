/*
 * Shows every adapter item in one horizontal row with no view recycling: fill() asks the adapter
 * for a fresh view per position and runs again on setAdapter and on each data change the observer
 * sees. onMeasure sums the children's natural widths, onLayout places them left to right shifted
 * by offset, and a sideways drag changes offset and requests a new layout, where offset is
 * clamped.
 */
package com.drarovik.main.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items out in one row, scrolled sideways by dragging.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Clamped in onLayout to 0 up to the total child width minus the view width; e.g. children 900
	 * px wide in a 600 px view give 0 to 300, and content narrower than the view forces 0.
	 */
	private int offset; // how far the row is scrolled
	private float lastX;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops a replaced adapter from still triggering fill on this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fill() {
		// Removing and adding in layout skips a layout request per child; the single requestLayout
		// at the end covers the whole rebuild.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				final int position = i;
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null)
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				addViewInLayout(child, -1, lp, true);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks go through performItemClick, so an OnItemClickListener set on
						// this view gets the position and the adapter's id.
						performItemClick(v, position, adapter.getItemId(position));
					}
				});
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		// Children get unlimited width, so each takes its natural width, and at most this view's
		// height unless the parent left the height unspecified.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++)
			total += getChildAt(i).getMeasuredWidth();
		offset = Math.max(0, Math.min(offset, total - (right - left)));
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// lastX is recorded on every down, even when the gesture is not taken, because
		// onTouchEvent measures the first drag step from it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			lastX = ev.getX();
		// Only a horizontal move beyond the touch slop is taken, so taps still reach the
		// children's click listeners.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving the finger left raises offset and shows later items; e.g. from x 300 to x 280
			// adds 20.
			offset += (int) (lastX - ev.getX());
			lastX = ev.getX();
			requestLayout();
		}
		return true;
	}
}
