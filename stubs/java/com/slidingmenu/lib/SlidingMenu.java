/*
 * Stand-in for the SlidingMenu library's widget (com.slidingmenu.lib.SlidingMenu), which no
 * package registry serves: a small working sliding menu with a behind view (the menu) and an
 * above view (the content) that slides aside when the menu opens. No drag gestures.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindWidth;
	private boolean mCloseMenuOnExit;
	private float mBehindScrollScale = 0.33f;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
		mBehindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(View content) {
		mAbove.removeAllViews();
		mAbove.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindWidthRes(int res) {
		mBehindWidth = getContext().getResources().getDimensionPixelSize(res);
		mBehind.getLayoutParams().width = mBehindWidth;
		mBehind.requestLayout();
		update();
	}

	/** The menu opens by toggle only: this stand-in has no drag gesture to configure. */
	public void setTouchModeAbove(int mode) {
	}

	public void setCloseMenuOnExit(boolean close) {
		mCloseMenuOnExit = close;
	}

	public boolean isCloseMenuOnExit() {
		return mCloseMenuOnExit;
	}

	public void setStartWithMenuOpen(boolean open) {
		mMenuShowing = open;
		update();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		update();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		mMenuShowing = !mMenuShowing;
		update();
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	/** The content slides by the menu's width; the menu follows by the scroll scale. */
	private void update() {
		mAbove.setTranslationX(mMenuShowing ? mBehindWidth : 0);
		mBehind.setTranslationX(mMenuShowing ? 0 : -mBehindWidth * mBehindScrollScale);
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}
}
