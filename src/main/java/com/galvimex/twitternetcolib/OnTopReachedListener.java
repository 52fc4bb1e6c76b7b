package com.galvimex.twitternetcolib;

/** Told when a tweet list is scrolled back to its first row. */
public interface OnTopReachedListener {
    void onTopReached();
}
