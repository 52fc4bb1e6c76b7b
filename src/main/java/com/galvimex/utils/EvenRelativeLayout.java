/*
 * A RelativeLayout with one custom drawable state, even, so a state-list drawable can style
 * alternate rows; setEven refreshes the drawable state only on a change.
 */
package com.galvimex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EvenRelativeLayout extends RelativeLayout {

    public static final int[] STATE_EVEN = { R.attr.utils_state_even };

    private boolean isEven = false;

    public EvenRelativeLayout(Context context) {
        super(context);
    }

    public EvenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEven(boolean even) {
        if (even != isEven) {
            isEven = even;
            refreshDrawableState();
        }
    }

    public boolean isEven() {
        return isEven;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the even state that mergeDrawableStates adds.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isEven) {
            mergeDrawableStates(drawableState, STATE_EVEN);
        }
        return drawableState;
    }
}
