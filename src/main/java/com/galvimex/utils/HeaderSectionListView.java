/*
 * An ExpandableListView that pins a copy of the current group's header over its top edge inside a
 * parent RelativeLayout. setAdapter builds that copy from the adapter's group view and adds it to
 * the parent just after the list, so it draws on top. The list listens to its own scrolling; on
 * each scroll it finds the group whose header row has reached the top, rebuilds the pinned view
 * for that group, and slides it up as the next header arrives. Scroll listeners set by callers are
 * kept and forwarded.
 */
package com.galvimex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

public class HeaderSectionListView extends ExpandableListView implements
        AbsListView.OnScrollListener {

    /**
     * The pinned header view, reused as the adapter's convertView each time it is rebuilt.
     */
    protected View mStickyView;
    /**
     * Stays false until setAdapter has attached the pinned view; onScroll does nothing before
     * that.
     */
    protected boolean mViewAdded = false;
    protected RelativeLayout.LayoutParams mParams;
    private OnScrollListener mOnScrollListener;
    protected boolean mOnScrollListenerSet = false;
    /**
     * Holds the flat list position of the pinned group's header row, not the group index; 0
     * matches group 0, which setAdapter pins first.
     */
    protected int currentGroupDisplayed = 0;
    /**
     * Last translation applied, so repeated scroll events with the same offset skip the view
     * update.
     */
    private int lastTranslate = -1;

    public HeaderSectionListView(Context context) {
        super(context);
        init(context, null);
    }

    public HeaderSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HeaderSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // A list built in code has no attributes: its pinned view spans the parent's width.
        mParams = attrs == null ? new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new RelativeLayout.LayoutParams(context, attrs);
        // The flag is still false here, so this call registers the list with the superclass; once
        // the flag is set, later calls only store the caller's listener for forwarding.
        this.setOnScrollListener(this);
        mOnScrollListenerSet = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Turns a flat list position into an index among the visible child views. Example: first
     * visible position 5 with one list header gives 4, so position 7 maps to child 3; a negative
     * result or one past the child count means the row is off screen.
     */
    private int getWantedPosition(int desiredPosition) {
        int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = desiredPosition - firstPosition;
        return wantedChild;
    }


    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Needs a RelativeLayout parent at the time of the call and at least one group; otherwise
        // no pinned view is made and scrolling never shows one.
        if (getParent() instanceof RelativeLayout && adapter.getGroupCount() > 0) {
            RelativeLayout relativeLayout = (RelativeLayout) getParent();
            setStickyView(0);
            RelativeLayout.LayoutParams params = getStickyViewLayoutParams();
            mStickyView.setLayoutParams(params);
            // Adds the view only once, so setting an adapter again with the reused view does not
            // add it twice; index + 1 places it after the list so it draws above.
            if (mStickyView.getParent() == null) {
                relativeLayout.addView(mStickyView, relativeLayout.indexOfChild(HeaderSectionListView.this) + 1, params);
            }
            mViewAdded = true;
        }
    }

    protected void setStickyView(int group) {
        // Passes the current view as convertView so the adapter can reuse it; the parent cast
        // needs a RelativeLayout parent.
        mStickyView = getExpandableListAdapter().getGroupView(group, true, mStickyView, (RelativeLayout) getParent());
    }

    protected RelativeLayout.LayoutParams getStickyViewLayoutParams() {
        // Resets the shared params' height on every call so an earlier change to it does not carry
        // over.
        mParams.height = LayoutParams.WRAP_CONTENT;
        return mParams;
    }


    private void setTranslation(int translation) {
        if (mStickyView != null) {
            if (translation != lastTranslate) {
                lastTranslate = translation;
                // API 11 and later move the view with setTranslationY; older versions use a
                // zero-length TranslateAnimation whose fillAfter keeps the offset after it ends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mStickyView.setTranslationY(translation);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, translation, translation);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    mStickyView.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Once init has registered the list itself, outside listeners are held here and fed from
        // onScroll and onScrollStateChanged instead of replacing it.
        if (mOnScrollListenerSet) {
            mOnScrollListener = l;
        } else {
            super.setOnScrollListener(l);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (mViewAdded) {
            int totalGroup = getExpandableListAdapter().getGroupCount();
            if (totalGroup > 0) {
                int currentPosition = 0;
                int lastGroup = 0;
                // Walks the groups in order, tracking each header row's flat position as the
                // running total of earlier groups' rows.
                for (int i = 0; i < totalGroup; i++) {
                    int desiredPosition = getWantedPosition(currentPosition);
                    if (desiredPosition >= 0 && desiredPosition < getChildCount()) {
                        View child = getChildAt(desiredPosition);
                        int top = child.getTop();
                        // A header at or above the top edge becomes the pinned one, shown
                        // unshifted.
                        if (top <= 0) {
                            if (currentGroupDisplayed != currentPosition) {
                                setStickyView(i);
                                currentGroupDisplayed = currentPosition;
                            }
                            mStickyView.setVisibility(View.VISIBLE);
                            setTranslation(0);
                            return;
                        } else {
                            // The header is below the top, so the previous group stays pinned and
                            // is pushed up by the overlap: pinned height 50 and this header's top
                            // at 30 give -20. For the first group nothing changes.
                            if (i != 0) {
                                if (currentGroupDisplayed != lastGroup) {
                                    setStickyView(i - 1);
                                    currentGroupDisplayed = lastGroup;
                                }
                                mStickyView.setVisibility(View.VISIBLE);
                                setTranslation(Math.min(0, top - mStickyView.getHeight()));
                            }
                            return;
                        }
                    } else {
                        // A header below the visible rows leaves the current pinned group in
                        // place, unshifted.
                        if (desiredPosition >= getChildCount()) {
                            mStickyView.setVisibility(View.VISIBLE);
                            setTranslation(0);
                            return;
                        }
                    }
                    // Every header so far was above the screen, so the last group is pinned.
                    if (i == totalGroup - 1) {
                        if (currentGroupDisplayed != currentPosition) {
                            setStickyView(i);
                            currentGroupDisplayed = currentPosition;
                        }
                        mStickyView.setVisibility(View.VISIBLE);
                        setTranslation(0);
                        return;
                    }
                    lastGroup = currentPosition;
                    // Each group takes its adapter child count plus one row for itself: with 3 and
                    // 2 children, headers sit at 0, 4 and 7.
                    currentPosition += getExpandableListAdapter().getChildrenCount(i) + 1;
                }
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

}
