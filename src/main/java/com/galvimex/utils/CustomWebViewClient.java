/*
 * Forwards each page-finished event of a WebView to an optional listener, after WebViewClient's
 * own handling. Both listeners are fixed at construction and may be null.
 */
package com.galvimex.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebViewClient that reports each finished page to an OnPageFinishedInterface, if given. */
public class CustomWebViewClient extends WebViewClient {

    private final OnPageFinishedInterface mOnPageFinished;
    private final OnShareClickedInterface mOnShareClicked;

    public CustomWebViewClient(OnPageFinishedInterface onPageFinished, OnShareClickedInterface onShareClicked) {
        mOnPageFinished = onPageFinished;
        mOnShareClicked = onShareClicked;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base handling runs first; with a null listener the event simply ends there.
        super.onPageFinished(view, url);
        if (mOnPageFinished != null)
            mOnPageFinished.onPageFinished(view, url);
    }
}
