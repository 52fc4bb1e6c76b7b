package com.galvimex.twitternetcolib.abstracts;

import android.content.Context;

import java.util.ArrayList;

/**
 * The app's list adapter with a loader row (br.com.obnelia.mma.abstracts.ListAdapterWithLoader),
 * with what the tweet lists add: the data as an ArrayList, and items taken or put at both ends.
 */
public abstract class ListAdapterWithLoader<T> extends br.com.obnelia.mma.abstracts.ListAdapterWithLoader<T> {

    public ListAdapterWithLoader(Context context, int loaderResId) {
        super(context, loaderResId);
    }

    public ListAdapterWithLoader(Context context, int loaderResId, int noResultsResId) {
        super(context, loaderResId, noResultsResId);
    }

    @Override
    public ArrayList<T> getData() {
        return (ArrayList<T>) mData;
    }

    public void addFirst(T item) {
        if (item != null) {
            mData.add(0, item);
            notifyDataSetChanged();
        }
    }

    public T getFirstItem() {
        return mData.isEmpty() ? null : mData.get(0);
    }

    public T getLastItem() {
        return mData.isEmpty() ? null : mData.get(mData.size() - 1);
    }
}
