/*
 * A base adapter that shows items of type T followed by at most one extra row: a loader row while
 * more data may arrive, or a no-results row once loading ends with no data. The type, count and
 * enabled state of that extra row all depend on whether position equals mData.size(). Subclasses
 * draw data rows in doGetView. IListView fills the adapter through addAll, clear and
 * setNoMoreResults, and each change calls notifyDataSetChanged so the list redraws.
 */
package br.com.obnelia.mma.abstracts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.obnelia.mma.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapterWithLoader<T> extends BaseAdapter {
	protected List<T> mData = new ArrayList<T>();
	protected LayoutInflater mInflater;
	protected int mLoaderResource;
	/**
	 * While true, getCount adds the trailing loader row.
	 */
	private boolean mIsExtensible;
	/**
	 * Set only when loading ends with no data, which turns the extra row into the no-results row.
	 */
	protected boolean mNoResults;
	protected int backgroundOffset;
	protected int noResultsResource;

	public static final int OBJECT_TYPE = 0;
	public static final int LOADER_TYPE = 1;
	public static final int NO_RESULTS_TYPE = 2;
	public static final int NUMBER_OF_TYPES = 3;

	public ListAdapterWithLoader(Context context, int loaderResId) {
		super();

		mInflater = LayoutInflater.from(context);
		mLoaderResource = loaderResId;
		mIsExtensible = true;
		noResultsResource = R.layout.list_item_no_results;
		mNoResults = false;
	}

	public ListAdapterWithLoader(Context context, int loaderResId,
			int noResultsResId) {
		super();

		mInflater = LayoutInflater.from(context);
		mLoaderResource = loaderResId;
		mIsExtensible = true;
		noResultsResource = noResultsResId;
		mNoResults = false;
	}

	/**
	 * Any position equal to the data size is the extra row. With 3 items, position 3 is
	 * LOADER_TYPE, or NO_RESULTS_TYPE when there are no results.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position == mData.size()) ? (mNoResults ? NO_RESULTS_TYPE
				: LOADER_TYPE) : OBJECT_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return NUMBER_OF_TYPES;
	}

	/**
	 * With 3 items and loading still possible the count is 4. After setNoMoreResults it is 3. With
	 * no data and no results it is 1, the no-results row.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (mData != null) {
			count += mData.size();
		}
		if (mIsExtensible || mNoResults) {
			count++;
		}

		return count;
	}

	/**
	 * True only when there is no data and neither extra row is shown.
	 */
	public boolean isEmpty() {
		return getCount() == 0 && !mIsExtensible;
	}

	public int getItemCount() {
		return (mData != null) ? mData.size() : 0;
	}

	public boolean hasItems() {
		return getItemCount() != 0;
	}

	/**
	 * Returns null for the extra row or any position beyond the data.
	 */
	public T getItem(int position) {
		return ((mData != null) && (mData.size() - 1 >= position)) ? mData
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isEnabled(int position) {
		boolean result = false;
		switch (getItemViewType(position)) {
		case OBJECT_TYPE:
			result = true;
			break;
		case LOADER_TYPE:
		case NO_RESULTS_TYPE:
		default:
			result = false;
		}

		return result;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * With data present, this only removes the loader row. With no data, it also switches on the
	 * no-results row.
	 */
	public void setNoMoreResults() {
		if (mData == null || mData.size() == 0) {
			mNoResults = true;
		}
		mIsExtensible = false;
		notifyDataSetChanged();
	}

	public void setbackgroundOffset(int offset) {
		backgroundOffset = offset;
	}

	/**
	 * Restores the loader row. The data is cleared only when allAdapter is true.
	 */
	public void reset(boolean allAdapter) {
		mNoResults = false;
		mIsExtensible = true;
		if (allAdapter)
			mData.clear();
		notifyDataSetChanged();
	}

	/**
	 * This is the extensible flag, so it is true while the loader row is shown.
	 */
	public boolean isLoadingData() {
		return mIsExtensible;
	}

	/**
	 * Inflates a new view on every call and ignores convertView.
	 */
	protected View getLoaderView(int position, View convertView, ViewGroup acViewParent) {
		return mInflater.inflate(mLoaderResource, acViewParent, false);
	};

	/**
	 * ListView recycles views by type, so a non-null convertView here is an earlier no-results row
	 * and can be reused as it is.
	 */
	protected View getNoResultsView(int position, View convertView, ViewGroup acViewParent) {
		if (convertView == null) {
			convertView = mInflater.inflate(noResultsResource, acViewParent, false);
		}
		return convertView;
	};

	/**
	 * Final, so loader and no-results rows always go through the two hooks above, and subclasses
	 * handle only data rows.
	 */
	public final View getView(int position, View convertView, ViewGroup acViewParent) {
		View view;
		switch (getItemViewType(position)) {
		case LOADER_TYPE:
			view = getLoaderView(position, convertView, acViewParent);
			break;
		case NO_RESULTS_TYPE:
			view = getNoResultsView(position, convertView, acViewParent);
			break;
		default:
			view = doGetView(getItemViewType(position), position, convertView, acViewParent);
		}
		return view;
	};

	protected abstract View doGetView(int viewType, int position,
			View convertView, ViewGroup parent);

	public List<T> getData() {
		return mData;
	}

	/**
	 * Null items are skipped, and a single notification covers the whole batch.
	 */
	public void addAll(List<T> data) {
		for (T item : data) {
			if (item != null)
				mData.add(item);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		mData.clear();
		notifyDataSetChanged();
	}
}
