/*
 * Variant of TwitterFragment that lists search results for a hashtag instead of a named account,
 * using its own layout. The configured name is reused as the title and sent as the "query" value,
 * and every load is sent as GET_TWEETS_FOR_HASHTAG whatever type the list asks for.
 */
package com.galvimex.twitternetcolib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.abstracts.ListAdapterWithLoader;
import com.galvimex.twitternetcolib.data.TwitterService;

public class TwitterHashTagFragment extends TwitterFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which may replace mTwitterName with the argument value; the
        // title then shows that same name.
        mTitle = mTwitterName;
    }

    @Override
    public void loadItems(TwitterService.WORKER_TYPE type, Bundle bundle) {
        bundle.putString("query", mTwitterName);
        // The type passed in is ignored, so reloads and paging all use the hashtag search.
        loadRequest(TwitterService.WORKER_TYPE.GET_TWEETS_FOR_HASHTAG, bundle);
        setLoading(true);
    }

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_twitter_perso, container, false);
    }

    /**
     * Shows child 0 and clears the existing list and adapter; both may still be null if no view
     * has been created yet.
     */
    public void onUserConnected() {
        ((ViewSwitcher) findViewById(R.id.viewSwitcher)).setDisplayedChild(0);
        // reset the list if it already exists
        if (mListView != null) {
            mListView.reset();
            if (mListView.getAdapter() != null) {
                ((ListAdapterWithLoader) mListView.getAdapter()).reset(false);
            }
        }
    }

    @Override
    public void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle payload) {
        super.onRequestFinishedError(workerType, payload);
    }
}
