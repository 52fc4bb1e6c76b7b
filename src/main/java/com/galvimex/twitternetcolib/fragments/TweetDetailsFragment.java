/*
 * Shows one tweet's details in a frameless dialog and turns button taps into star/unstar and
 * retweet/undo-retweet requests. newInstance puts the tweet into the arguments, onCreate reads it
 * back into mTweet, and onCreateView and onViewCreated wire the buttons and let
 * TwitterFragmentHelper fill the view from the tweet. Every tap except close goes to the helper
 * along with two confirm listeners; these send a request through loadRequest and keep the loading
 * dialog in mDialog. The request callbacks pass mDialog and the four caller-set runnables back to
 * the helper, and onPageFinished switches the view switcher to its second child while the web-view
 * flag is still false.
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
import com.galvimex.twitternetcolib.abstracts.TwitterDialogFragment;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.data.TwitterService;
import com.galvimex.twitternetcolib.helper.TwitterFragmentHelper;
import com.galvimex.utils.OnPageFinishedInterface;

public class TweetDetailsFragment extends TwitterDialogFragment implements View.OnClickListener, OnPageFinishedInterface {

    /**
     * Read from the "TWEET" argument in onCreate; the confirm listeners read favorited, id and
     * current_user_retweet from it to pick the request.
     */
    protected TwitterUpdate mTweet;
    /**
     * Null until the first star or retweet request; after that it holds the latest loading dialog,
     * which both request callbacks hand to the helper.
     */
    private ProgressDialog mDialog;

    /**
     * Set by the host through the setters below and only passed on to
     * TwitterFragmentHelper.onRequestFinishedSuccess; any that are never set stay null.
     */
    private Runnable mRetweetRunnable;
    private Runnable mUnRetweetRunnable;
    private Runnable mFavoriteRunnable;
    private Runnable mUnFavoriteRunnable;

    /**
     * Fed into and replaced by afterViewCreated, and checked in onPageFinished so the switcher is
     * flipped at most once while it stays true.
     */
    private boolean webViewVisible = false;

    /**
     * The tweet goes into the arguments bundle rather than a field, so a fragment the system
     * recreates still finds it in onCreate.
     */
    public static TweetDetailsFragment newInstance(TwitterUpdate tweet) {
        TweetDetailsFragment frag = new TweetDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("TWEET", tweet);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentCustom);
        // Precondition: the fragment must be built through newInstance, because a fragment without
        // arguments makes getArguments() return null here.
        mTweet = getArguments().getParcelable("TWEET");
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
        // The helper fills the view from the tweet and returns the new flag value, so the current
        // value must be passed in and the result stored back.
        webViewVisible = TwitterFragmentHelper.afterViewCreated(mTweet, getActivity(), view, this, webViewVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_tweet_details, null, false);
        // All five buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.close_btn).setOnClickListener(this);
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
        // Only close is handled locally; every other button goes to the helper, which also
        // receives the star and retweet listeners below.
        if (v.getId() == R.id.close_btn) {
            dismiss();
        } else {
            TwitterFragmentHelper.onClick(v, getActivity(), mTweet, mDialog,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A failure while dismissing the confirm dialog is swallowed so the
                            // request is still sent.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) { }
                            // The current state picks the opposite action: a favorited tweet gets
                            // UNSTAR_TWEET, any other gets STAR_TWEET, and both use a bundle built
                            // from the tweet id.
                            loadRequest(mTweet.favorited ? TwitterService.WORKER_TYPE.UNSTAR_TWEET : TwitterService.WORKER_TYPE.STAR_TWEET,
                                    TwitterRequestManagerHelper.starBundle(mTweet.id));
                            // Stored so that the finish callbacks, which read mDialog, receive
                            // this dialog.
                            mDialog = TwitterUtils.showLoadingDialog(getActivity());
                        }
                    }, new android.content.DialogInterface.OnClickListener() {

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
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once the flag is true, later page loads leave the switcher as it is.
        if (!webViewVisible) {
            final TweetDetailsFragment frag = this;
            // If the view is already gone, nothing changes and the flag stays false, so a later
            // page load can still flip the switcher.
            if (frag.getView() != null) {
                webViewVisible = true;
                final ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
                viewSwitcher.setVisibility(View.VISIBLE);
                viewSwitcher.setDisplayedChild(1);
            }
        }
    }
}
