/*
 * Wraps a refreshable view in a vertical LinearLayout; subclasses report whether that view sits at
 * its start or end and show the indicator. onInterceptTouchEvent takes the gesture once a vertical
 * pull passes the touch slop in an allowed direction; onTouchEvent then shifts the view by half
 * the finger distance and, on release beyond pullDistance, shows the indicator and calls the
 * listener. The indicator stays until onRefreshComplete is called.
 */
package com.drarovik.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a refreshable view; pulling it down at its start (or up at its end, in BOTH mode)
 * calls the refresh listener.
 */
public abstract class PullToRefreshBase extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener {
		void onPullDownToRefresh(PullToRefreshBase refreshView);

		void onPullUpToRefresh(PullToRefreshBase refreshView);
	}

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener listener;
	private final int touchSlop;
	private final int pullDistance;
	private float downY;
	private boolean dragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, e.g. 180 at density 3.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	/** The view being refreshed. */
	protected abstract View getRefreshableView();

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides the refreshing indicator. */
	protected abstract void showRefreshing(boolean refreshing);

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		showRefreshing(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Downward pulls need the start reached; upward pulls count only in BOTH mode and only
			// once the end is reached.
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isReadyForPullStart())
				dragging = true;
			else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd())
				dragging = true;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy uses the previous downY; the down case resets it before any move needs it.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Re-runs the intercept check for moves that arrive here without the gesture taken
			// earlier, so a pull that starts on this layout itself can still begin a drag.
			if (dragging || onInterceptTouchEvent(ev))
				getRefreshableView().setTranslationY(dy / 2);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up and cancel both snap the view back, but only up can refresh.
			getRefreshableView().setTranslationY(0);
			if (dragging && ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
				// The threshold is tested on the full finger distance, not the halved shift; e.g.
				// at density 2 a 130 px pull moves the view 65 px yet passes the 120 px threshold.
				if (dy >= pullDistance) {
					showRefreshing(true);
					listener.onPullDownToRefresh(this);
				} else if (dy <= -pullDistance && mode == Mode.BOTH) {
					showRefreshing(true);
					listener.onPullUpToRefresh(this);
				}
			}
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
