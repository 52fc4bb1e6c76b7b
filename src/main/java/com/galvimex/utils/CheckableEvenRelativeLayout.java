/*
 * A RelativeLayout that exposes two custom drawable states, checked and even, so a state-list
 * background can style selected rows and alternate rows alike. Each setter refreshes the drawable
 * state only when its flag actually changes.
 */
package com.galvimex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CheckableEvenRelativeLayout extends RelativeLayout {

    public static final int[] STATE_CHECKED = { R.attr.utils_state_checked };
    public static final int[] STATE_EVEN = { R.attr.utils_state_even };

    private boolean isChecked = false;

    private boolean isEven = false;

    public CheckableEvenRelativeLayout(Context context) {
        super(context);
    }

    public CheckableEvenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableEvenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChecked(boolean checked) {
        if (checked != isChecked) {
            isChecked = checked;
            refreshDrawableState();
        }
    }

    public void setEven(boolean even) {
        if (even != isEven) {
            isEven = even;
            refreshDrawableState();
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved, one per custom state, because mergeDrawableStates writes
        // into the array's free space and needs room for both when both flags are set.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        if (isEven) {
            mergeDrawableStates(drawableState, STATE_EVEN);
        }
        return drawableState;
    }
}
