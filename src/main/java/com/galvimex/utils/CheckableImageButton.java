/*
 * Adds a checked state to an ImageButton so state-list drawables can react to it. setChecked
 * stores the flag and asks for a drawable-state refresh, which makes Android call
 * onCreateDrawableState, where the checked attribute is merged in.
 */
package com.galvimex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An ImageButton with a checked state (R.attr.utils_state_checked) for its drawables. */
public class CheckableImageButton extends ImageButton {

    public static final int[] STATE_CHECKED = { R.attr.utils_state_checked };

    private boolean isChecked = false;

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Refreshes only on a real change, so repeated calls with the same value cost no redraw.
     */
    public void setChecked(boolean checked) {
        if (checked != isChecked) {
            isChecked = checked;
            refreshDrawableState();
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for the single checked state;
        // without it the merge has no free space to write into.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }
}
