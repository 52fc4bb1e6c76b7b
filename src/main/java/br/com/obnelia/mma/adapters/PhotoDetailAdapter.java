/*
 * Feeds a view pager with one photo detail fragment per photo in a list, building each fragment
 * with the album, the photo and its position as arguments. The list can be replaced through
 * setDatas. The base class reports the fragment it sets for a position, and that fragment is kept
 * as the current one.
 */
package br.com.obnelia.mma.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.obnelia.mma.bo.Album;
import br.com.obnelia.mma.bo.Photo;
import br.com.obnelia.mma.fragments.PhotoDetailFragment;

import com.galvimex.utils.adapter.NetcoFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter showing one {@link PhotoDetailFragment} per photo of an album
 */
public class PhotoDetailAdapter extends NetcoFragmentPagerAdapter {
    /** Photos of the album */
    private ArrayList<Photo>		mPhotos;

    /** PhotoDetailFragment currently set by the pager */
    private PhotoDetailFragment mCurrentFrag;

    /**
     * Passes the same album to every page.
     */
    private Album					mAlbum;

    private int						mCurrentIndex;

    private Context					mContext;

    public PhotoDetailAdapter(FragmentManager fragManager, Context context, ArrayList<Photo> photos, Album album, int idx) {
        super(fragManager);
        mContext = context;

        // A null list leaves mPhotos null, so getCount reports 0 pages.
        if (photos != null) {
            mPhotos = photos;
        }
        mAlbum = album;
        mCurrentIndex = idx;
    }

    @Override
    public int getCount() {
        return mPhotos != null ? mPhotos.size() : 0;
    }

    @Override
    protected void setFragmentForPosition(Fragment fragment, int position) {
        // Overwritten on each call, so it holds the fragment from the latest call.
        mCurrentFrag = ((PhotoDetailFragment) fragment);
    }

    @Override
    public Fragment getItem(int position) {
        PhotoDetailFragment frag = null;
        if (mPhotos != null) {
            // Positions past the end of the list yield null instead of a fragment.
            if (position < mPhotos.size()) {
                frag = new PhotoDetailFragment();
                Bundle args = new Bundle();
                args.putParcelable("album_item", mAlbum);
                args.putParcelable("photo_item", mPhotos.get(position));
                // The page's own position goes with it, so page 2 gets current_idx 2.
                args.putInt("current_idx", position);

                frag.setArguments(args);
            }
        }
        return frag;
    }

    /**
     * Sets new photos for the adapter
     * 
     * @param photos new list of {@link Photo}
     */
    public void setDatas(ArrayList<Photo> photos) {
        // Only swaps the list; the pager is not notified here, and passing null makes getCount
        // report 0.
        mPhotos = photos;
    }

}
