/*
 * Row view for a sliding menu that turns three flags (checked, expanded, even) into custom
 * drawable states, so a state-list drawable on the row can style each case. Each setter stores its
 * flag and calls refreshDrawableState, which makes Android call onCreateDrawableState to rebuild
 * the state array.
 */
package com.slidingmenu.lib.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.slidingmenu.lib.R;

public class SlidingMenuItemView extends LinearLayout {
	
	private boolean isChecked = false;
	private boolean isExpanded = false;
	private boolean isEven = false;
	
	public static final int[] STATE_CHECKED = {R.attr.ribbon_state_checked};
	public static final int[] STATE_EXPANDED = {R.attr.ribbon_state_expanded};
	public static final int[] STATE_EVEN = {R.attr.ribbon_state_even};
	
	public SlidingMenuItemView(Context context) {
		super(context);
	}
	
	public SlidingMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlidingMenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChecked(boolean checked) {
		// The refresh runs only when the value actually changes, so repeated calls with the same
		// value do not rebuild the drawable state.
		if (isChecked != checked)
		{
			isChecked = checked;
			refreshDrawableState();
		}
	}
	
	public void setExpanded(boolean expanded) {
		if (isExpanded != expanded)
		{
			isExpanded = expanded;
			refreshDrawableState();
		}
	}
	
	public void setEven(boolean even) {
		if (isEven != even)
		{
			isEven = even;
			refreshDrawableState();
		}
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Extra slots are requested so the up to three custom states merged below fit into the
		// returned array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 32);
		if (isChecked) {
			mergeDrawableStates(drawableState, STATE_CHECKED);
		}
		if (isEven) {
			mergeDrawableStates(drawableState, STATE_EVEN);
		}
		if (isExpanded) {
			mergeDrawableStates(drawableState, STATE_EXPANDED);
		}
		return drawableState;
	}
}
