/*
 * Static helpers that pack the parameters of a Twitter request into a Bundle: a tweet's text under
 * STATUS, or a tweet id under ID.
 */
package com.galvimex.twitternetcolib;

import android.os.Bundle;

/** Builds the parameters of the Twitter requests. */
public class TwitterRequestManagerHelper {

    public static final String STATUS = "status";
    public static final String ID = "id";

    public static Bundle sendTweetBundle(String text) {
        Bundle bundle = new Bundle();
        bundle.putString(STATUS, text);
        return bundle;
    }

    public static Bundle starBundle(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong(ID, id);
        return bundle;
    }

    /**
     * A retweet takes the same single id parameter as a star, so it reuses that bundle.
     */
    public static Bundle retweetBundle(long id) {
        return starBundle(id);
    }
}
