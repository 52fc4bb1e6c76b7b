/*
 * Loads the tweets of a Twitter list into a list view in pages of 20, through the inherited loader
 * and the GET_TWEETS_LIST worker type. populateList takes a paging key from the adapter's current
 * items and then passes the bundle through getRequestBundle. That method returns the bundle
 * unchanged here and lets subclasses add request fields.
 */
package com.galvimex.twitternetcolib.listview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.galvimex.twitternetcolib.abstracts.IListView;
import com.galvimex.twitternetcolib.abstracts.ListAdapterWithLoader;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.data.TwitterService;

public class ListTwitterListView extends IListView {

	public ListTwitterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListTwitterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListTwitterListView(Context context) {
		super(context);
	}

	@Override
	public Bundle getRequestBundle(Bundle additionalFields) {
		return additionalFields;
	}

	@Override
	protected void populateList(int direction) {
		Bundle bundle = new Bundle();
		if (getAdapter() != null && getAdapter().getCount() != 0) {
			final ListAdapterWithLoader<TwitterUpdate> adapter = (ListAdapterWithLoader<TwitterUpdate>) getAdapter();
			// A nonzero direction asks for older tweets below the last item's id. Zero asks for
			// newer tweets above the first item's id. With no adapter, or an empty one, neither
			// key is set, so the bundle carries only the limit.
			if (direction != 0) {
				bundle.putLong("max_id", adapter.getLastItem().id);
			} else {
				final TwitterUpdate update = adapter.getFirstItem();
				if (update != null) {
					bundle.putLong("since_id", update.id);
				}
			}
		}
		bundle.putInt("limit", 20);
		mListViewLoader.loadItems(getWorkerType(), getRequestBundle(bundle));
	}

	@Override
	protected TwitterService.WORKER_TYPE getWorkerType() {
		return TwitterService.WORKER_TYPE.GET_TWEETS_LIST;
	}

}
