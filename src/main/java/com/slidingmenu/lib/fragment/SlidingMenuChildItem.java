/*
 * Plain holder for one child row of the sliding menu: text, icon and id.
 */
package com.slidingmenu.lib.fragment;

public class SlidingMenuChildItem {

	public String text;

	public int icon;

	public int id;
}
