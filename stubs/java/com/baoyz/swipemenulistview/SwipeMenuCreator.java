/*
 * Replacement for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView library),
 * written for this project: fills the menu of one row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
