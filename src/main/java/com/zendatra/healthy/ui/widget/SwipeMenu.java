package com.zendatra.healthy.ui.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one list row. SwipeMenuListView creates one per row and hands it to
 * the SwipeMenuCreator, which adds items according to the row's view type.
 */
public class SwipeMenu {

	private int viewType;
	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	/** The wrapped adapter's item view type of the row. */
	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
