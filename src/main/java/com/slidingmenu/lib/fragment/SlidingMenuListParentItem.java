/*
 * Plain data holder for a parent menu entry: its label, icon, id and an optional list of child
 * items.
 */
package com.slidingmenu.lib.fragment;

import java.util.ArrayList;

public class SlidingMenuListParentItem {

	public String text;

	public int icon;
	
	public int id;

	public ArrayList<SlidingMenuChildItem> mChilds;
	
	public void addItem(SlidingMenuChildItem item)
    {
        // The list stays null until the first addItem call, so code reading mChilds must handle
        // null.
        if (mChilds == null)
        {
            mChilds = new ArrayList<SlidingMenuChildItem>();
        }
        mChilds.add(item);
    }
}
