package com.drarovik.main.swipelistview;

/**
 * Fills the swipe menu of each row.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
