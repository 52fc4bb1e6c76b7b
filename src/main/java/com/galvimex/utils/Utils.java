/*
 * Static helpers for Android screens: number formatting with a default, a loading dialog, share
 * intents, WebView setup, alpha changes on colors and replacement of some character sequences with
 * plain ASCII punctuation. Each initWebView overload passes nulls for the callbacks it lacks to
 * the four-argument form.
 */
package com.galvimex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

public class Utils {

    private static final String SINGLE_QUOTE = "'";
    private static final String QUOTE = "\"";
    private static final String DASH = "-";
    private static final String ELLIPSIS = "...";
    /**
     * Each of these sequences is swapped for the ASCII constant its name matches by
     * replaceHtmlCharacters.
     */
    private static final String LEFT_QUOTE = "\u00e2\u20ac\u0153";
    private static final String RIGHT_QUOTE = "\u00e2\u20ac\ufffd";
    private static final String LEFT_SINGLE_QUOTE = "\u00e2\u20ac\u02dc";
    private static final String RIGHT_SINGLE_QUOTE = "\u00e2\u20ac\u2122";
    private static final String ELIPSIS = "\u00e2\u20ac\u00a6";
    private static final String EN_DASH = "\u00e2\u20ac\u201c";
    private static final String EM_DASH = "\u00e2\u20ac\u201d";
    private static final String TEXT_PLAIN = "text/plain";

    public static String toString(int data) {
        return toString(data, DASH);
    }

    public static String toString(int data, String defaultString) {
        // -1 stands for no value: 5 gives "5", -1 gives the default, a dash in the one-argument
        // form.
        return data != -1 ? String.valueOf(data) : defaultString;
    }

    public static ProgressDialog showProgressDialog(Context context) {
        String title = "";
        String message = context.getString(R.string.utils_loader_message);
        // Shows an indeterminate dialog with an empty title that the user can cancel.
        ProgressDialog progressDialog = ProgressDialog.show(context, title, message, true, true);
        return progressDialog;
    }

    public static Intent getShareIntent(Context context, String shareContent) {
        return getShareIntent(shareContent, null, context.getString(R.string.share_this_page));
    }

    public static Intent getShareIntent(Context context, String shareContent, int titleId) {
        return getShareIntent(shareContent, null, context.getString(titleId));
    }

    /**
     * The title, when not empty, goes in as both EXTRA_TITLE and EXTRA_SUBJECT; the result is
     * wrapped in a chooser headed by dialogTitle.
     */
    public static Intent getShareIntent(String shareContent, String title, String dialogTitle) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(TEXT_PLAIN);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        if (!TextUtils.isEmpty(title)) {
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        return Intent.createChooser(shareIntent, dialogTitle);
    }

    /**
     * Same intent as above but returned without a chooser, so the system's default handling
     * applies.
     */
    public static Intent getShareIntent(String shareContent, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(TEXT_PLAIN);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        if (!TextUtils.isEmpty(title)) {
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        return shareIntent;
    }

    public static void initWebView(WebView webview, boolean javascriptAllow) {
        initWebView(webview, javascriptAllow, null, null);
    }

    public static void initWebView(WebView webview, boolean javascriptAllow, OnPageFinishedInterface onPageFinishedInterface) {
        initWebView(webview, javascriptAllow, onPageFinishedInterface, null);
    }

    public static void initWebView(WebView webview, boolean javascriptAllow, OnShareClickedInterface onShareClickedInterface) {
        initWebView(webview, javascriptAllow, null, onShareClickedInterface);
    }

    public static int addAlphaToColor(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int addAlphaPercentToColor(int alpha, int color) {
        // The percentage is scaled to 0–255 with integer division: 50 gives 50 * 255 / 100 = 127.
        // Red, green and blue are kept.
        return Color.argb(alpha * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void initWebView(WebView webview, boolean javascriptAllow, OnPageFinishedInterface onPageFinishedInterface, OnShareClickedInterface onShareClickedInterface) {
        webview.setWebViewClient(new CustomWebViewClient(onPageFinishedInterface, onShareClickedInterface));
        // Overview mode with a wide viewport lays the page out at its own width and zooms out to
        // fit the screen.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(javascriptAllow);
    }

    public static String replaceHtmlCharacters(String data) {
        // Each replace runs on the result of the one before, mapping the sequences above to
        // quotes, three dots or a dash.
        return data.replace(LEFT_QUOTE, QUOTE)
                .replace(RIGHT_QUOTE, QUOTE)
                .replace(RIGHT_SINGLE_QUOTE, SINGLE_QUOTE)
                .replace(LEFT_SINGLE_QUOTE, SINGLE_QUOTE)
                .replace(ELIPSIS, ELLIPSIS)
                .replace(EM_DASH, DASH)
                .replace(EN_DASH, DASH);
    }
}
