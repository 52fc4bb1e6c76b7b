/*
 * Adapter that backs a list view with an ArrayList. A row is inflated from the subclass's layout
 * only when no recycled view is given, then handed with its item to doGetView to be filled.
 * setData swaps the list and tells the view to redraw.
 */
package com.foxykeep.datadroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over an ArrayList: each row is the layout of getLayoutId(), filled by doGetView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mData;

	public ArrayListAdapter(ArrayList<T> data) {
		mData = data;
	}

	public void setData(ArrayList<T> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are asked for before setData supplies one.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
		return doGetView(position, convertView, parent, getItem(position));
	}

	public abstract View doGetView(int position, View inflatedView, ViewGroup parent, T item);

	public abstract int getLayoutId();
}
