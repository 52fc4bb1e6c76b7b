/*
 * Stars a tweet: a POST to favorites/create with the bundle's "id" sent as a numeric form
 * parameter; the tweet comes back under "status".
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Stars the tweet "id". */
public class FavoriteTweetWorker extends BaseTwitterPostWorker {

    public FavoriteTweetWorker(Context context) {
        super(context, "https://api.twitter.com/1.1/favorites/create.json", "id", false);
    }
}
