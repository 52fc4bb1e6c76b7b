package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Deletes the signed-in user's tweet or retweet "id"; the deleted tweet comes back under "status". */
public class DestroyTweet extends BaseTwitterPostWorker {

    public DestroyTweet(Context context) {
        super(context, "https://api.twitter.com/1.1/statuses/destroy/%d.json", null, false);
    }
}
