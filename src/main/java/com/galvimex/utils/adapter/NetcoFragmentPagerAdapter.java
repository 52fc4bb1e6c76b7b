package com.galvimex.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that reports the fragment of the current page to
 * setFragmentForPosition each time the pager sets its primary item.
 */
public abstract class NetcoFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public NetcoFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment)
            setFragmentForPosition((Fragment) object, position);
    }

    protected abstract void setFragmentForPosition(Fragment fragment, int position);
}
