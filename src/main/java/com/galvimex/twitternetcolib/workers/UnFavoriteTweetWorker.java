/*
 * Unstars a tweet: a POST to favorites/destroy with the bundle's "id" as a numeric form parameter;
 * the tweet comes back under "status".
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Unstars the tweet "id". */
public class UnFavoriteTweetWorker extends BaseTwitterPostWorker {

    public UnFavoriteTweetWorker(Context context) {
        super(context, "https://api.twitter.com/1.1/favorites/destroy.json", "id", false);
    }
}
