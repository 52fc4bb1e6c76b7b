/*
 * Called by CustomWebViewClient after a WebView finishes loading each page.
 */
package com.galvimex.utils;

import android.webkit.WebView;

public interface OnPageFinishedInterface {
    void onPageFinished(WebView view, String url);
}
