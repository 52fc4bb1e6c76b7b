/*
 * Expandable list that loads more data as the user reaches the bottom and pauses image loading
 * during flings. setAdapter must come first, because it stores the adapter and loader and
 * registers the scroll listener. onScroll then calls populateList to ask the loader for a larger
 * limit. The owner passes each response to onRequestFinished, which fills the adapter, decides
 * whether more pages exist and clears the loading flag so the next scroll can request again.
 */
package br.com.obnelia.mma.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import br.com.obnelia.mma.R;

import com.galvimex.asyncimageview.AsyncImageView;

@SuppressWarnings("javadoc")
public class ExpandableListViewWithLoader extends ExpandableListView implements AbsListView.OnScrollListener {

	
	public static final int LIMIT = 25;

	private ExpandableListAdapterWithLoader mAdapter;
	private ExpandableListViewLoader mLoader;
    /**
     * mIsLoading blocks repeat requests until a response is handled, and mIsExtensible stops
     * requests after the last page.
     */
    private volatile boolean mIsLoading = false;
	private volatile boolean mIsExtensible = true;
	protected volatile boolean isReloading = false;

	public ExpandableListViewWithLoader(Context context) {
		super(context);
	}

	public ExpandableListViewWithLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListViewWithLoader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void init() {
		setOnScrollListener(this);
	}

	public void setAdapter(ExpandableListAdapterWithLoader adapter, ExpandableListViewLoader listViewLoader) {
		mAdapter = adapter;
		super.setAdapter(adapter);
		mLoader = listViewLoader;

		init();
	}

	public void setLoader(ExpandableListViewLoader loader) {
		mLoader = loader;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mIsLoading && mIsExtensible) {
			if ((getVisibility() == View.VISIBLE)) {
				// Fires only when the last row is visible, which includes the adapter's loader
				// row. For example, first 20 plus 6 visible equals a total of 26.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mIsLoading = true;
					populateList((totalItemCount == 0) ? 0 : totalItemCount - 1);
				}
			}
		}
	}

	public void reset() {
		mIsExtensible = true;
		mIsLoading = false;
		mAdapter.reset(true);
	}
	
	protected void populateList(int itemsCount) {
		// Asks for a growing total rather than a page: with 25 items held, the loader is asked for
		// 50.
		int limit = mAdapter.getCurrentSize() + LIMIT;
		Bundle b = new Bundle();
		b.putInt("limit", limit);
		mLoader.loadItems(getRequestBundle(b));
	}
	
	/**
	 * Subclasses can add request parameters here; the base returns the bundle unchanged.
	 */
	protected Bundle getRequestBundle(Bundle requestBundle) {
		return requestBundle;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		searchAsyncImageViews(view, scrollState == SCROLL_STATE_FLING);
	}

	private void searchAsyncImageViews(ViewGroup view, boolean isFling) {
		int len = view.getChildCount();
		for (int i = 0; i < len; i++) {
			View child = view.getChildAt(i);
			// Only rows holding an AsyncImageView with id R.id.image are paused or resumed.
			AsyncImageView asyncImageView = (AsyncImageView) child.findViewById(R.id.image);
			if (asyncImageView != null) {
				asyncImageView.setPaused(isFling);
			}
		}
	}

	public void onRequestFinished(Bundle b) {
		onRequestFinished(b, -1, LIMIT);
	}
	
	public void onRequestFinished(Bundle b, int limit) {
		onRequestFinished(b, -1, limit);
	}
	
	public void onRequestFinished(Bundle b, int totalOffersCount, int limit) {
		
		try {
			if(mAdapter.isEmpty(b)) {
				mAdapter.setNoMoreResults();
				// No results returned, so no further loading is needed
				mIsExtensible = false;
				mIsLoading = false;
				if (isReloading) {
					isReloading = false;
				}
				return;
			}
			
			// On reload the old data is cleared only once a non-empty response arrives, so an
			// empty reload keeps what was shown.
			if (isReloading) {
				mAdapter.clearData();
				isReloading = false;
			}

			// The request asked for current size + LIMIT, so a smaller response is the last page.
			// For example, with 25 held, 40 returned is less than 50, so loading stops. Only an
			// explicit -1 limit skips this check.
			if(limit != -1 && mAdapter.getSize(b) < mAdapter.getCurrentSize() + LIMIT) {
				mAdapter.addAll(b);
				mAdapter.setNoMoreResults();
				// As returned less offers than page limit, there is no more result to look for
				mIsExtensible = false;
			} else {
				mAdapter.addAll(b);
			}
			mIsLoading = false;
		} catch (Exception e) {
			e.printStackTrace();
			// Handler to remove all "Loading items ..." residuals
			mAdapter.setNoMoreResults();
			mIsExtensible = false;
			mIsLoading = false;
		}
	}

}
