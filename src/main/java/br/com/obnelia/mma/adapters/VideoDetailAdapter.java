/*
 * Feeds a view pager with one video detail fragment per video, taking the video list from a nested
 * Bundle passed at construction. Each page fragment receives only its video as a parcelable
 * argument. It also implements the page-change listener, but all three of its callbacks are empty.
 */
package br.com.obnelia.mma.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import br.com.obnelia.mma.bo.Video;
import br.com.obnelia.mma.fragments.VideoDetailFragment;

import com.galvimex.utils.adapter.NetcoFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter showing one {@link VideoDetailFragment} per video
 */
public class VideoDetailAdapter extends NetcoFragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    /** {@link ArrayList} that contains all {@link Video}'s */
    private ArrayList<Video>		mVideos;

    /** VideoDetailFragment currently set by the pager */
    private VideoDetailFragment		mCurrentFrag;

    /** {@link Bundle} holding the videos */
    private Bundle					mVideosBundle;

    /** {@link Context} of the parent activity */
    private Context					mContext;

    public VideoDetailAdapter(FragmentManager fragManager, Context context, Bundle videosBundle) {
        super(fragManager);
        mContext = context;

        if (videosBundle != null) {
            mVideosBundle = videosBundle;
        }
        // Expects a list under "result" inside the "all_videos" Bundle; if that key is absent, the
        // lookup returns null, mVideos stays null and getCount returns 0.
        mVideos = videosBundle.getBundle("all_videos").getParcelableArrayList("result");
    }

    @Override
    public int getCount() {
        return mVideos != null ? mVideos.size() : 0;
    }

    @Override
    protected void setFragmentForPosition(Fragment fragment, int position) {
        // Overwritten on each call, so it holds the fragment from the latest call.
        mCurrentFrag = ((VideoDetailFragment) fragment);
    }

    @Override
    public Fragment getItem(int position) {
        VideoDetailFragment frag = null;
        if (mVideos != null) {
            // Positions past the end of the list yield null instead of a fragment.
            if (position < mVideos.size()) {
                frag = new VideoDetailFragment();
                Bundle args = new Bundle();
                // Only the video is passed, under "video_item"; unlike photo pages, no album or
                // index is added.
                args.putParcelable("video_item", mVideos.get(position));

                frag.setArguments(args);
            }
        }
        return frag;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }
}
