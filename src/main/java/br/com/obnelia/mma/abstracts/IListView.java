/*
 * An abstract ListView that loads its data page by page as the user scrolls. When the last row
 * comes into view, onScroll works out the next page from the row count and passes it to the
 * ListViewLoader, with the request bundle completed by the subclass. Results return through
 * onRequestFinished, which appends them to the ListAdapterWithLoader, decides whether more pages
 * remain and clears mIsLoading so the next scroll can fetch again. initListView must be called
 * first, because it installs the adapter, the loader and this view as its own scroll listener.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.data.DataService;

import com.galvimex.asyncimageview.AsyncImageView;

import java.util.List;

public abstract class IListView extends ListView implements AbsListView.OnScrollListener {
	protected ListViewLoader mListViewLoader;
	protected volatile boolean mIsLoading = false;
	/**
	 * Once false, onScroll stops requesting pages; setAdapter, onRequestFinished and reset change
	 * it.
	 */
	protected volatile boolean mIsExtensible = true;
	public static final int LIMIT = 25;
	public MenuItem.OnMenuItemClickListener itemClickListener;
	/**
	 * A value of -1 means the total is unknown. The first non -1 total passed to onRequestFinished
	 * is kept for later calls.
	 */
	protected int totalItems = -1;
	/**
	 * While set, the next non-empty result replaces the adapter contents instead of being appended
	 * to them.
	 */
	protected volatile boolean isReloading = false;

	protected static final String SAVE_IS_EXTENSIBLE = "saveIsExtensible";
	protected static final String SAVE_IS_LOADING = "saveIsLoading";

	public IListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IListView(Context context) {
		super(context);
	}

	public void initListView(ListAdapterWithLoader adapter,
			AdapterView.OnItemClickListener itemListener,
			ListViewLoader listViewLoader) {
		setAdapter(adapter);
		initializeListViewListeners(itemListener);
		setListViewLoader(listViewLoader);
		setOnScrollListener(IListView.this);
	}

	public void setListViewLoader(ListViewLoader listViewLoader) {
		this.mListViewLoader = listViewLoader;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public void setExtensible(boolean isExtensible) {
		mIsExtensible = isExtensible;
	}

	protected abstract DataService.WORKER_TYPE getWorkerType();

	/**
	 * The page is 1-based. For example, 25 items plus the loader row give position 25, so
	 * ceil(25/25)+1 = page 2; position 0 gives page 1.
	 */
	protected void populateList(int position) {
		Bundle b = new Bundle();
		// Here we populating data

		// based on the pagination we calculate the page we need to fetch
		b.putInt("page",
				(int) (Math.ceil((double) position / (double) LIMIT)) + 1);
		b.putInt("limit", LIMIT);

		mListViewLoader.loadItems(getWorkerType(), getRequestBundle(b));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// If paging was switched off before the adapter arrived, the new adapter drops its loader
		// row at once.
		if (!mIsExtensible) {
			((ListAdapterWithLoader) adapter).setNoMoreResults();
		}
	}

	public void initializeListViewListeners(OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	/**
	 * Only this view's flags are reset; the adapter keeps its own extensible and no-results state.
	 */
	public void reset() {
		mIsExtensible = true;
		mIsLoading = false;
	}

	/**
	 * Requests page 1 without setting mIsLoading. The old rows stay visible until a non-empty
	 * result clears them.
	 */
	public void reload() {
		if (!isReloading) {
			isReloading = true;
			populateList(0);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!mIsLoading && mIsExtensible && getVisibility() == View.VISIBLE) {
			// For example, firstVisibleItem 18 with 8 visible out of 26 reaches the bottom. The
			// adapter's count includes the loader row, so 25 items plus the loader give position
			// 25.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// Set before the request so that further scroll events send no duplicate request
				// until onRequestFinished clears the flag.
				mIsLoading = true;
				populateList((totalItemCount == 0) ? 0 : totalItemCount - 1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images pause only while flinging and resume on any other state.
		searchAsyncImageViews(view, scrollState == SCROLL_STATE_FLING);
	}

	/**
	 * Only the direct children of the list, which are the rows currently shown, are searched for
	 * an image with id R.id.image. A true argument pauses those images.
	 */
	private void searchAsyncImageViews(ViewGroup view, boolean activate) {
		int nbChild = view.getChildCount();
		for (int i = 0; i < nbChild; i++) {
			View child = view.getChildAt(i);
			AsyncImageView imageView = (AsyncImageView) child
					.findViewById(R.id.image);

			if (imageView != null) {
				imageView.setPaused(activate);
			}
		}
	}

	public void onRequestFinished(List payload) {
		onRequestFinished(payload, -1, LIMIT);
	}

	public void onRequestFinished(List payload, int limit) {
		onRequestFinished(payload, -1, limit);
	}

	/**
	 * Paging stops when the adapter holds at least the known total, or when a page is shorter than
	 * limit (for example 10 items with a limit of 25). An empty or null payload also stops paging,
	 * and an adapter with no data then shows its no-results row.
	 */
	public void onRequestFinished(List payload, int total, int limit) {

		try {
			// initiate total items from parameter
			if (totalItems == -1)
				totalItems = total;

			ListAdapterWithLoader adapter = (ListAdapterWithLoader) getAdapter();

			if (payload != null && payload.size() != 0) {
				if (isReloading) {
					adapter.clear();
					isReloading = false;
				}
				adapter.addAll(payload);
				// totalItems = -1 means = infinite items
				if (totalItems != -1 && adapter.getItemCount() >= totalItems) {
					adapter.setNoMoreResults();
					mIsExtensible = false;
				} else
					if (limit != -1)// limit -1 means no limit
						if (payload.size() < limit) {
							adapter.setNoMoreResults();
							mIsExtensible = false;
						}
				mIsLoading = false;
			} else {

				adapter.setNoMoreResults();
				mIsExtensible = false;
				mIsLoading = false;
				if (isReloading) {
					isReloading = false;
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-adapter cast, ends paging so that the loader row does
			// not stay on screen.
			e.printStackTrace();
			ListAdapterWithLoader adapter = (ListAdapterWithLoader) getAdapter();
			adapter.setNoMoreResults();
			mIsExtensible = false;
			mIsLoading = false;
		}
	}

	/**
	 * Subclasses add their own parameters to the bundle that already holds page and limit, and
	 * return the bundle to send.
	 */
	public abstract Bundle getRequestBundle(Bundle b);
}
