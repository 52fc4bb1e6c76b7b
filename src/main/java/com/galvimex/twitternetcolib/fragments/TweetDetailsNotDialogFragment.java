/*
 * Shows one tweet's details inside an ordinary fragment layout, with the same star and retweet
 * flow as the dialog version but no close button. The tweet does not come from arguments: setTweet
 * stores it and at once asks TwitterFragmentHelper to fill the current view, while onViewCreated
 * fills the view only if a tweet is already set. Taps go to the helper with two confirm listeners
 * that send requests and keep the loading dialog in mDialog. Request results go back to the helper
 * with that dialog and the four caller-set runnables, and onPageFinished shows the switcher's
 * second child the first time a page finishes while the flag is false.
 */
package com.galvimex.twitternetcolib.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.TwitterRequestManagerHelper;
import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.abstracts.TwitterDataFragment;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.data.TwitterService;
import com.galvimex.twitternetcolib.helper.TwitterFragmentHelper;
import com.galvimex.utils.OnPageFinishedInterface;

public class TweetDetailsNotDialogFragment extends TwitterDataFragment implements View.OnClickListener, OnPageFinishedInterface {

    /**
     * Null until setTweet is called; the click listeners dereference it, so taps before a tweet is
     * set reach the helper with null.
     */
    protected TwitterUpdate mTweet;
    private ProgressDialog mDialog;

    private Runnable mRetweetRunnable;
    private Runnable mUnRetweetRunnable;
    private Runnable mFavoriteRunnable;
    private Runnable mUnFavoriteRunnable;

    /**
     * Passed into afterViewCreated and replaced by its result, and checked in onPageFinished; the
     * switch there happens only while it is false.
     */
    private boolean webViewVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnRetweetRunnable(Runnable r) {
        mRetweetRunnable = r;
    }

    public void setUnRetweetRunnable(Runnable r) {
        mUnRetweetRunnable = r;
    }

    public void setOnFavoriteRunnable(Runnable r) {
        mFavoriteRunnable = r;
    }

    public void setUnFavoriteRunnable(Runnable r) {
        mUnFavoriteRunnable = r;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view can be created before any tweet is set; in that case filling it waits for
        // setTweet.
        if (mTweet != null) {
            webViewVisible = TwitterFragmentHelper.afterViewCreated(mTweet, getActivity(), view, this, webViewVisible);
        }
    }

    /**
     * Can be called again to show another tweet; it uses getView(), so before onCreateView has run
     * the helper receives a null view.
     */
    public void setTweet(TwitterUpdate tweet) {
        mTweet = tweet;
        // The current flag goes in and the helper's result replaces it, so showing a second tweet
        // carries the state over from the first.
        webViewVisible = TwitterFragmentHelper.afterViewCreated(mTweet, getActivity(), getView(), this, webViewVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tweet_details, null, false);
        // This layout has no close button; the four buttons all route to onClick.
        view.findViewById(R.id.plus_btn).setOnClickListener(this);
        view.findViewById(R.id.retweet_btn).setOnClickListener(this);
        view.findViewById(R.id.reply_btn).setOnClickListener(this);
        view.findViewById(R.id.star_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestFinishedSuccess(TwitterService.WORKER_TYPE workerType, Bundle payload) {
        TwitterFragmentHelper.onRequestFinishedSuccess(workerType, payload, getActivity(), getView(), mTweet,
                mRetweetRunnable, mDialog, mUnRetweetRunnable, mFavoriteRunnable, mUnFavoriteRunnable);
    }

    @Override
    public void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle payload) {
        TwitterFragmentHelper.onRequestFinishedError(workerType, payload, mDialog, getActivity());
    }

    @Override
    public void onClick(View v) {
        // Every button goes straight to the helper; the two listeners are the star and retweet
        // actions it can trigger after a confirm dialog.
        TwitterFragmentHelper.onClick(v, getActivity(), mTweet, mDialog, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) { }
                // A favorited tweet gets UNSTAR_TWEET and any other gets STAR_TWEET; both send a
                // bundle built from the tweet id.
                loadRequest(mTweet.favorited ? TwitterService.WORKER_TYPE.UNSTAR_TWEET : TwitterService.WORKER_TYPE.STAR_TWEET,
                        TwitterRequestManagerHelper.starBundle(mTweet.id));
                // Kept so that the finish callbacks, which read mDialog, receive this dialog.
                mDialog = TwitterUtils.showLoadingDialog(getActivity());
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) { }
                // A tweet the user already retweeted gets its retweet deleted.
                loadRequest(mTweet.isRetweetedByUser() ? TwitterService.WORKER_TYPE.DESTROY_TWEET : TwitterService.WORKER_TYPE.RETWEET_TWEET,
                        TwitterRequestManagerHelper.retweetBundle(mTweet.isRetweetedByUser() ? mTweet.current_user_retweet : mTweet.id));
                mDialog = TwitterUtils.showLoadingDialog(getActivity());
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!webViewVisible) {
            final TweetDetailsNotDialogFragment frag = this;
            // If the view is gone, the flag stays false so a later page load can still flip the
            // switcher.
            if (frag.getView() != null) {
                webViewVisible = true;
                final ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
                viewSwitcher.setVisibility(View.VISIBLE);
                // Shows the switcher's second child.
                viewSwitcher.setDisplayedChild(1);
            }
        }
    }
}
