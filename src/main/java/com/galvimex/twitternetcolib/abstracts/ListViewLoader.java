package com.galvimex.twitternetcolib.abstracts;

import android.os.Bundle;

import com.galvimex.twitternetcolib.data.TwitterService;

/** Loads the items a Twitter list asks for, with the request of the given worker type. */
public interface ListViewLoader {
    void loadItems(TwitterService.WORKER_TYPE type, Bundle parameters);
}
