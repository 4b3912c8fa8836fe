/*
 * Hosts one content view and reveals its holder by scrolling this view horizontally between 0 and
 * holderWidth. A horizontal drag past the touch slop is taken from the children and kept from the
 * parent; on release the row snaps fully open or closed.
 */
package com.drarovik.main.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.drarovik.main.jsxt.R;

/**
 * Row wrapper: the content is as wide as the row plus its R.id.holder (the delete area, at the
 * content's right end); dragging the row sideways reveals the holder.
 */
public class ZQView extends ViewGroup {

	private View content;
	private int holderWidth;
	private final int touchSlop;
	private float downX;
	private int startScroll;
	private boolean dragging;

	public ZQView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Must be called before the first measure, since onMeasure and onLayout use content.
	 */
	public void setContentView(View view) {
		removeAllViews();
		content = view;
		addView(view);
	}

	/** Closes the row. */
	public void reset() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The first pass at the row width only finds the holder's width; the second widens the
		// content by it, e.g. a 1080 px row with a 200 px holder gives 1280 px of content.
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		View holder = content.findViewById(R.id.holder);
		holderWidth = holder == null ? 0 : holder.getMeasuredWidth();
		if (holderWidth > 0)
			content.measure(MeasureSpec.makeMeasureSpec(width + holderWidth, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			startScroll = getScrollX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
			// Stops the parent, such as a list, from taking the sideways drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startScroll = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The scroll stays within 0 and holderWidth, so dragging can neither pass the closed
			// position nor open wider than the holder.
			scrollTo(Math.max(0, Math.min(startScroll + (int) (downX - ev.getX()), holderWidth)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open when more than half the holder shows: with holderWidth 200, a scroll of
			// 101 opens to 200 and a scroll of 100 closes to 0.
			scrollTo(getScrollX() > holderWidth / 2 ? holderWidth : 0, 0);
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
