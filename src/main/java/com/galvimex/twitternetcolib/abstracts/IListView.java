package com.galvimex.twitternetcolib.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galvimex.asyncimageview.AsyncImageView;
import com.galvimex.twitternetcolib.OnTopReachedListener;
import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.data.TwitterService;

import java.util.List;

/**
 * A tweet list that loads older tweets when scrolled to its end and newer ones on reload, which go
 * on top. Unlike the app's IListView it works with TwitterService requests and reports whether
 * newer tweets were added.
 */
public abstract class IListView extends ListView implements AbsListView.OnScrollListener {

    protected ListViewLoader mListViewLoader;
    protected volatile boolean mIsLoading = false;
    protected volatile boolean mIsExtensible = true;
    protected volatile boolean isReloading = false;
    private OnTopReachedListener mOnTopReachedListener;

    public IListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IListView(Context context) {
        super(context);
    }

    public void initListView(ListAdapterWithLoader<TwitterUpdate> adapter, OnItemClickListener itemListener,
            ListViewLoader listViewLoader) {
        setAdapter(adapter);
        setOnItemClickListener(itemListener);
        mListViewLoader = listViewLoader;
        setOnScrollListener(this);
    }

    public void setOnTopReachedListener(OnTopReachedListener listener) {
        mOnTopReachedListener = listener;
    }

    protected abstract TwitterService.WORKER_TYPE getWorkerType();

    public abstract Bundle getRequestBundle(Bundle bundle);

    /** 0 asks for tweets newer than the first one; any other value for older than the last. */
    protected abstract void populateList(int direction);

    public void reset() {
        mIsExtensible = true;
        mIsLoading = false;
        isReloading = false;
    }

    /** Asks for the tweets newer than those shown; they are added on top. */
    public void reload() {
        if (!isReloading) {
            isReloading = true;
            mIsLoading = true;
            populateList(0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && mOnTopReachedListener != null) {
            mOnTopReachedListener.onTopReached();
        }
        if (!mIsLoading && mIsExtensible && getVisibility() == View.VISIBLE
                && firstVisibleItem + visibleItemCount == totalItemCount) {
            mIsLoading = true;
            populateList(totalItemCount == 0 ? 0 : totalItemCount - 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses during a fling.
        for (int i = 0; i < view.getChildCount(); i++) {
            AsyncImageView image = (AsyncImageView) ((View) view.getChildAt(i)).findViewById(R.id.image);
            if (image != null) {
                image.setPaused(scrollState == SCROLL_STATE_FLING);
            }
        }
    }

    /**
     * Adds the tweets of a finished request, null for a failed one. Returns true when newer tweets
     * were put on top. An empty or failed page ends the list; an empty reload does not.
     */
    @SuppressWarnings("unchecked")
    public boolean onRequestFinished(List<TwitterUpdate> payload) {
        ListAdapterWithLoader<TwitterUpdate> adapter = (ListAdapterWithLoader<TwitterUpdate>) getAdapter();
        boolean reloading = isReloading;
        isReloading = false;
        mIsLoading = false;
        if (reloading) {
            if (payload == null || payload.isEmpty()) {
                return false;
            }
            for (int i = payload.size() - 1; i >= 0; i--) {
                adapter.addFirst(payload.get(i));
            }
            return true;
        }
        if (payload == null || payload.isEmpty()) {
            adapter.setNoMoreResults();
            mIsExtensible = false;
            return false;
        }
        adapter.addAll(payload);
        return false;
    }
}
