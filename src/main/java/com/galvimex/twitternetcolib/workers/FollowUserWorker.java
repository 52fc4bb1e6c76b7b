package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Follows the account "screen_name"; it comes back under "user". */
public class FollowUserWorker extends BaseTwitterPostWorker {

    public FollowUserWorker(Context context) {
        super(context, "https://api.twitter.com/1.1/friendships/create.json", "screen_name", true);
    }
}
