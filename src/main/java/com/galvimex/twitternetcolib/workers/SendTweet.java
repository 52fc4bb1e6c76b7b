package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Posts a tweet (bundle "status"); the new tweet comes back under "status". */
public class SendTweet extends BaseTwitterPostWorker {

    public SendTweet(Context context) {
        super(context, "https://api.twitter.com/1.1/statuses/update.json", "status", false);
    }
}
