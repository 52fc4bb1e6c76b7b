/*
 * Unfollows an account: a POST to friendships/destroy with the bundle's "screen_name" sent as
 * text; the account comes back under "user", and "result" is false when the answer has no
 * screen_name.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;

/** Stops following the account "screen_name". */
public class UnFollowUserWorker extends BaseTwitterPostWorker {

    public UnFollowUserWorker(Context context) {
        super(context, "https://api.twitter.com/1.1/friendships/destroy.json", "screen_name", true);
    }
}
