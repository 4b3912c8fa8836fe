package com.drarovik.main.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swiped row reveals.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
