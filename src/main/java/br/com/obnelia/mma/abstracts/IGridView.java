/*
 * Grid base class that loads data page by page as the user scrolls to the end, pausing
 * AsyncImageView loading during flings. initListView wires the adapter, click listener, loader and
 * scroll listener. onScroll then calls populateList, which asks the loader for the next page using
 * the subclass's worker type and request bundle. The owner hands each page to onRequestFinished,
 * which appends it, decides from the total or page size whether more remain, and releases the
 * loading flag. reload fetches page 1 and replaces the old items when it arrives.
 */
package br.com.obnelia.mma.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.data.DataService;

import com.galvimex.asyncimageview.AsyncImageView;

import java.util.List;

@SuppressWarnings("javadoc")
public abstract class IGridView extends GridView implements AbsListView.OnScrollListener{

	public static final int LIMIT = 25;
	protected static final String SAVE_IS_EXTENSIBLE = "saveIsExtensible";
	protected static final String SAVE_IS_LOADING = "saveIsLoading";

	protected ListViewLoader mListViewLoader;
    /**
     * mIsLoading holds off further scroll requests until a page is handled; mIsExtensible false
     * stops paging altogether.
     */
    protected volatile boolean mIsLoading = false;
	protected volatile boolean mIsExtensible = true;
	
	public MenuItem.OnMenuItemClickListener itemClickListener;		
	/**
	 * Total item count, taken from the first response that gives one and kept afterwards; -1 means
	 * unknown.
	 */
	protected int totalItems = -1;
	
	protected volatile boolean isReloading = false;

	public IGridView(Context context) {
		super(context);
	}

	public IGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public IGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initListView(ListAdapterWithLoader adapter, AdapterView.OnItemClickListener clickLSN, ListViewLoader loader) {
		
		// setAdapter runs before the listeners so an already exhausted grid marks the new adapter
		// at once.
		setAdapter(adapter);
		initializeListViewListeners(clickLSN);
		setListViewLoader(loader);
		setOnScrollListener(this);		
	}
	
	public void setListViewLoader(ListViewLoader loader) {
		mListViewLoader = loader;
	}

	public boolean isLoading() {
		return mIsLoading;
	}
	
	public void setExtensible(boolean extensible) {
		mIsExtensible = extensible;
	}

	protected void populateList(int itemsCount) {
		// Requests the page containing the given item, LIMIT items per page
		int page = itemsCount / LIMIT + 1;
		Bundle b = new Bundle();
		b.putInt("page", page);
		b.putInt("limit", LIMIT);
		mListViewLoader.loadItems(getWorkerType(), getRequestBundle(b));
	}
	
	public abstract Bundle getRequestBundle(Bundle b);
	
	protected abstract DataService.WORKER_TYPE getWorkerType();

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast means this grid only accepts a ListAdapterWithLoader once paging has ended.
		if (!mIsExtensible) {
			((ListAdapterWithLoader)adapter).setNoMoreResults();
		}
	}

	public void initializeListViewListeners(AdapterView.OnItemClickListener clickLSN) {
		setOnItemClickListener(clickLSN);
	}
	
	/**
	 * Turns paging back on but keeps the adapter's items and totalItems.
	 */
	public void reset() {
		mIsExtensible = true;
		mIsLoading = false;
	}
	
	public void reload() {
		// A second reload is ignored until the first response is handled, which also clears the
		// old items before adding page 1.
		if(!isReloading) {
			isReloading = true;
			populateList(0);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mIsLoading && mIsExtensible) {
			if (this.getVisibility() == View.VISIBLE) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mIsLoading = true;
					populateList((totalItemCount == 0) ? 0 : totalItemCount - 1);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images pause only during a fling and resume on any other scroll state.
		searchAsyncImageViews(view, scrollState == SCROLL_STATE_FLING);
	}

	private void searchAsyncImageViews(ViewGroup view, boolean isFling) {
		int len = view.getChildCount();
		for (int i = 0; i < len; i++) {
			View child = view.getChildAt(i);
			AsyncImageView asyncImageView = (AsyncImageView) child.findViewById(R.id.image);
			if (asyncImageView != null) {
				asyncImageView.setPaused(isFling);
			}
		}
	}

	public void onRequestFinished(List offers) {
		onRequestFinished(offers, -1, LIMIT);
	}
	
	public void onRequestFinished(List offers, int limit) {
		onRequestFinished(offers, -1, limit);
	}
	
	@SuppressWarnings("unchecked")
	public void onRequestFinished(List offers, int totalOffersCount, int limit) {
		try {
			// The shorter overloads pass -1, which leaves the total unknown.
			if(totalItems == -1) {
				totalItems = totalOffersCount;
			}
			ListAdapterWithLoader adapter = (ListAdapterWithLoader)getAdapter();
			// A null or empty page ends paging; during a reload the old items stay.
			if (offers == null || offers.size() == 0) {
				adapter.setNoMoreResults();
				// No results returned, so no further loading is needed
				mIsExtensible = false;
                mIsLoading = false;
                if (isReloading) {
                    isReloading = false;
                }
			} else {
				if (isReloading) {
					adapter.clear();
                    isReloading = false;
				}

				adapter.addAll(offers);

				// The known total is checked first. With totalItems 60, pages of 25, 25 and 10
				// bring the adapter to 60 and paging stops; otherwise a page shorter than limit,
				// such as 10 under 25, marks the end.
				if(totalItems != -1 && adapter.getItemCount() >= totalItems) {
					adapter.setNoMoreResults();
					mIsExtensible = false;
				} else if(limit != -1 && offers.size() < limit) {
					adapter.setNoMoreResults();
					// As returned less offers than page limit, there is no more result to look for
					mIsExtensible = false;
				}
				mIsLoading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Handler to remove all "Loading items ..." residuals
			ListAdapterWithLoader adapter = (ListAdapterWithLoader)getAdapter();
			adapter.setNoMoreResults();
			mIsExtensible = false;
			mIsLoading = false;
		}
	}

}
