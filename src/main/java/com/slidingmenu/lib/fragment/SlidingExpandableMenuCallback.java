package com.slidingmenu.lib.fragment;

/** Told of each click on an item of the sliding menu; true when the click was handled. */
public interface SlidingExpandableMenuCallback {
	boolean SlidingMenuItemClick(int menuItemId);
}
