/*
 * Base adapter for an expandable list that shows one extra group after the real groups. That group
 * is a loader row while more data may come, or a no-results row when loading ended with nothing.
 * Subclasses own the data through the abstract add, clear and size hooks and draw real groups in
 * the typed getGroupView. The public getGroupView routes each position by getGroupType.
 * setNoMoreResults and reset switch the extra row and refresh the list.
 */
package br.com.obnelia.mma.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import br.com.obnelia.mma.R;

@SuppressWarnings("javadoc")
public abstract class ExpandableListAdapterWithLoader extends BaseExpandableListAdapter {
	
	/**
	 * getGroupType returns these view kinds, and NUMBER_OF_TYPES must count all three for view
	 * recycling.
	 */
	public static final int OBJECT_TYPE	 = 0;
	public static final int LOADER_TYPE	 = 1;
	public static final int NO_RESULTS_TYPE	 = 2;
	public static final int NUMBER_OF_TYPES = 3;

	protected LayoutInflater mInflater;
	
	protected int mLoaderResource;
	protected int noResultsResource;

	/**
	 * While true, the loader row is counted; every constructor starts it true and mNoResults
	 * false.
	 */
	private boolean mIsExtensible;
	protected boolean mNoResults;
	
	protected int backgroundOffset; 


	public ExpandableListAdapterWithLoader(Context context) {
		mInflater = LayoutInflater.from(context);
		mLoaderResource = R.layout.list_item_loader;
		mIsExtensible = true;
		noResultsResource = R.layout.list_item_no_results;
		mNoResults = false;
	}

	public ExpandableListAdapterWithLoader(Context context, int loaderResource) {
		mInflater = LayoutInflater.from(context);
		mLoaderResource = loaderResource;
		mIsExtensible = true;
		noResultsResource = R.layout.list_item_no_results;
		mNoResults = false;
	}

	public ExpandableListAdapterWithLoader(Context context, int loaderResource, int noResultsResource) {
		mInflater = LayoutInflater.from(context);
		mLoaderResource = loaderResource;
		mIsExtensible = true;
		this.noResultsResource = noResultsResource;
		mNoResults = false;
	}

	public int getGroupType(int position) {
		// The extra row sits at index getGroupRealCount(). With 10 real groups, position 10 is
		// LOADER_TYPE, or NO_RESULTS_TYPE once an empty load has set mNoResults, and positions 0-9
		// are OBJECT_TYPE.
		return (position == getGroupRealCount()) ? (mNoResults ? NO_RESULTS_TYPE : LOADER_TYPE) : OBJECT_TYPE;
	}
	
	@Override
	public int getGroupTypeCount() {
		return NUMBER_OF_TYPES;
	}

	protected abstract void addAll(Bundle b);

	protected abstract void clearData();
	
	protected abstract int getCurrentSize();
	
	public abstract int getGroupRealCount();
	
	protected abstract int getSize(Bundle b);
	
	protected abstract boolean isEmpty(Bundle b);
	
	@Override
	public int getGroupCount() {
		// After setNoMoreResults on a list that holds data, neither flag is set, so the count
		// equals the real count and no trailing row shows.
		return getGroupRealCount() + (mIsExtensible || mNoResults ? 1 : 0);
	}

	public void setNoMoreResults() {
		// The no-results row appears only when nothing was loaded at all.
		if (getGroupRealCount() == 0) {
			mNoResults = true;
		}
		mIsExtensible = false;
		notifyDataSetChanged();
	}

	public void setbackgroundOffset(int num){
		backgroundOffset = num;
	}
	
	
	/**
	 * Brings the loader row back; with removeOldData false the old groups stay until the subclass
	 * replaces them.
	 */
	public void reset(boolean removeOldData) {
		mNoResults = false;
		mIsExtensible = true;
		if (removeOldData)
			clearData();
		notifyDataSetChanged();
	}

	public boolean isLoadingData(){
		return mIsExtensible;
	}
	
	protected View getLoaderView(int position, View convertView, ViewGroup parent) {
		// The loader row is inflated fresh on every call, so convertView is not reused here.
		View ret = mInflater.inflate(mLoaderResource, parent, false);
		return ret;
	}

	protected View getNoResultsView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused without a check, so it depends on getGroupType keeping view
		// kinds apart.
		View ret = convertView;
		if (ret == null) {
			ret = mInflater.inflate(noResultsResource, parent, false);
		}
		return ret;
	}
	
	protected abstract View getGroupView(int groupType, int groupPosition, View convertView, ViewGroup parent);
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		int type = getGroupType(groupPosition);
		switch (type) {
		case ExpandableListAdapterWithLoader.NO_RESULTS_TYPE:
			view = getNoResultsView(groupPosition, convertView, parent);
			break;
		case ExpandableListAdapterWithLoader.LOADER_TYPE:
			view =  getLoaderView(groupPosition, convertView, parent);
			break;
		default:
			// Only OBJECT_TYPE reaches here, and it goes to the subclass together with its type.
			view = getGroupView(type, groupPosition, convertView, parent);
			break;
		}
		
		return view;
	}

		

}
