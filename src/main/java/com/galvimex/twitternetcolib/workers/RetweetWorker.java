package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Retweets the tweet "id"; the new retweet comes back under "status". */
public class RetweetWorker extends BaseTwitterPostWorker {

    public RetweetWorker(Context context) {
        super(context, "https://api.twitter.com/1.1/statuses/retweet/%d.json", null, false);
    }
}
