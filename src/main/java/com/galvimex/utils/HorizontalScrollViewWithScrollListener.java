/*
 * Extends HorizontalScrollView with two callbacks: every scroll change is forwarded to an
 * OnHorizontalScrollListener, and after the finger lifts, a self-reposting runnable polls the
 * scroll position every 100 ms until it stops moving, then reports the visible area to an
 * OnScrollStoppedListener. Touch events start and cancel that polling, and mLastScrollX is the
 * state it shares between checks.
 */
package com.galvimex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll change, and the position where a scroll
 * started by the user (a drag or a fling) comes to rest.
 */
public class HorizontalScrollViewWithScrollListener extends HorizontalScrollView {

    /**
     * Receives the visible area at rest in scroll coordinates: left is scrollX, right is scrollX
     * plus the view width, and likewise for top and bottom.
     */
    public interface OnScrollStoppedListener {
        void onScrollStopped(int left, int right, int top, int bottom);
    }

    private static final int STOP_CHECK_DELAY = 100;

    private OnHorizontalScrollListener mOnScrollListener;
    private OnScrollStoppedListener mOnScrollStoppedListener;
    /**
     * Scroll position seen at the previous check; an unchanged value means the scroll has come to
     * rest.
     */
    private int mLastScrollX;

    /**
     * A fling still moving keeps re-posting this check; e.g. lifted at 500, then 640 at the next
     * check, then 640 again, reports (640, 640 + width, scrollY, scrollY + height).
     */
    private final Runnable mStopCheck = new Runnable() {
        public void run() {
            if (getScrollX() == mLastScrollX) {
                if (mOnScrollStoppedListener != null)
                    mOnScrollStoppedListener.onScrollStopped(getScrollX(), getScrollX() + getWidth(), getScrollY(),
                            getScrollY() + getHeight());
            } else {
                mLastScrollX = getScrollX();
                postDelayed(this, STOP_CHECK_DELAY);
            }
        }
    };

    public HorizontalScrollViewWithScrollListener(Context context) {
        super(context);
    }

    public HorizontalScrollViewWithScrollListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewWithScrollListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnHorizontalScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        mOnScrollStoppedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A finger on the view means the user is still scrolling, so any pending rest check is
        // dropped.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            removeCallbacks(mStopCheck);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastScrollX = getScrollX();
            // Removing before posting keeps only one polling chain alive if up and cancel both
            // arrive.
            removeCallbacks(mStopCheck);
            postDelayed(mStopCheck, STOP_CHECK_DELAY);
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Programmatic scrolls, such as a snap after the stop callback, are forwarded here too.
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
    }
}
