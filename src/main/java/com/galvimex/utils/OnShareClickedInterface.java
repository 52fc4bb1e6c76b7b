package com.galvimex.utils;

/**
 * Handed to CustomWebViewClient with a web view's set-up (Utils.initWebView); it declares no
 * callback of its own.
 */
public interface OnShareClickedInterface {
}
