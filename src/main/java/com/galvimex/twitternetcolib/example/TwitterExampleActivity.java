/*
 * Hosts one Twitter fragment, chosen from the SHOW extra, in a FrameLayout built in code, and
 * starts TwitterConnexionActivity when a fragment asks for sign-in. Every fragment gets the NAME
 * extra as both its title and its name. The compose choice shows SendTweetFragment as a dialog
 * instead of adding a fragment. For the embedded details fragment, the tweet is handed over in
 * onStart, after onCreate has added the fragment.
 */
package com.galvimex.twitternetcolib.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.galvimex.twitternetcolib.TwitterConnexionActivity;
import com.galvimex.twitternetcolib.TwitterConnexionInterface;
import com.galvimex.twitternetcolib.fragments.MyTwitterFragment;
import com.galvimex.twitternetcolib.fragments.SendTweetFragment;
import com.galvimex.twitternetcolib.fragments.TweetDetailsNotDialogFragment;
import com.galvimex.twitternetcolib.fragments.TwitterFragment;
import com.galvimex.twitternetcolib.fragments.TwitterHashTagFragment;
import com.galvimex.twitternetcolib.helper.TwitterFragmentHelper;

/**
 * Example host of the Twitter library's fragments. Extra SHOW picks the fragment: "timeline" (an
 * account's tweets, extra NAME), "hashtag" (a search, extra NAME), "mine" (the signed-in user's
 * home timeline), "details" (extra TWEET, embedded) or "compose" (the send dialog).
 */
public class TwitterExampleActivity extends FragmentActivity implements TwitterConnexionInterface {

    public static final String SHOW = "SHOW";
    public static final String NAME = "NAME";
    public static final String TWEET = "TWEET";
    /**
     * An id set on the container made in code, so the fragment transaction has a view to add into.
     */
    private static final int CONTAINER = 0x7e000001;

    private TweetDetailsNotDialogFragment mDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
        // After a recreation the fragment manager restores the fragments itself; adding them again
        // would stack a second copy.
        if (savedInstanceState != null)
            return;
        String show = getIntent().getStringExtra(SHOW);
        Bundle args = new Bundle();
        args.putString(TwitterFragment.TWITTER_TITLE, getIntent().getStringExtra(NAME));
        args.putString(TwitterFragment.TWITTER_NAME, getIntent().getStringExtra(NAME));
        Fragment fragment;
        if ("compose".equals(show)) {
            SendTweetFragment.newInstance("").show(getSupportFragmentManager(), TwitterFragmentHelper.TWEET);
            return;
        } else if ("details".equals(show)) {
            fragment = new TweetDetailsNotDialogFragment();
        } else if ("mine".equals(show)) {
            fragment = new MyTwitterFragment();
        } else if ("hashtag".equals(show)) {
            fragment = new TwitterHashTagFragment();
        } else {
            fragment = new TwitterFragment();
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment).commit();
        if (fragment instanceof TweetDetailsNotDialogFragment)
            mDetails = (TweetDetailsNotDialogFragment) fragment;
    }

    /** The embedded details get their tweet once their view exists. */
    @Override
    protected void onStart() {
        super.onStart();
        if (mDetails != null) {
            // Done in onStart rather than onCreate, so the fragment added in onCreate has been
            // created by then; clearing the reference stops a later onStart from setting the tweet
            // again.
            mDetails.setTweet(getIntent().getParcelableExtra(TWEET));
            mDetails = null;
        }
    }

    @Override
    public void startAuthentication() {
        // The sign-in result comes back to this activity under REQUEST_CODE_TWITTER.
        startActivityForResult(new Intent(this, TwitterConnexionActivity.class), TwitterFragmentHelper.REQUEST_CODE_TWITTER);
    }
}
