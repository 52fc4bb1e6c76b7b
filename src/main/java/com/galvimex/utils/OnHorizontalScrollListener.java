/*
 * Receives each scroll change of HorizontalScrollViewWithScrollListener with new and old offsets.
 */
package com.galvimex.utils;

public interface OnHorizontalScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
