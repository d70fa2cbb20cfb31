/*
 * Replacement for com.baoyz.swipemenulistview.SwipeMenu (SwipeMenuListView library), written for
 * this project: the items a row shows when it is swiped left.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
