/*
 * Shows the videos passed in the launching intent as swipeable pages and offers a share action for
 * the video on screen. The extras hold a nested Bundle under ALL_VIDEO whose "result" list is the
 * video list; the same extras are handed whole to VideoDetailAdapter, and "current_idx" picks the
 * first page. Data-request callbacks are empty, so this screen makes no requests of its own.
 */
package br.com.obnelia.mma.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.VideoDetailAdapter;
import br.com.obnelia.mma.bo.Video;
import br.com.obnelia.mma.data.DataService;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvimex.utils.Utils;

import java.util.ArrayList;

public class VideoActivity extends NetcoDataActivity
{
	public final static String CR = "\n";
	public final static String CURRENT_CHILD_IDX = "child_index";
	public final static String CURRENT_GROUP_IDX = "group_index";
	public final static String ALL_VIDEO = "all_videos";
	public final static String VIDEO_DETAIL = "VideoDetail";

	private Bundle mVideosBundle;
	private VideoDetailAdapter mAdapter;
	private int mDefaultTextSize;
	private ArrayList<Video> mVideos;
	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.ab_title_videos);

		mVideosBundle = getIntent().getExtras();
		// Throws if the extras or the nested ALL_VIDEO Bundle are missing; a missing "result" list
		// leaves mVideos null, and the share action then fails.
		mVideos = mVideosBundle.getBundle(ALL_VIDEO).getParcelableArrayList(
		    "result");

		mAdapter = new VideoDetailAdapter(getSupportFragmentManager(), this,
		    mVideosBundle);

		// mPager is assigned only in setContentView(), so that must have run before this line or
		// the call throws.
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mVideosBundle.getInt("current_idx"));

		mDefaultTextSize = getResources().getDimensionPixelSize(
		    R.dimen.default_text_size);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_share:
				// Picks the video by the pager's page index, so the share matches the page shown
				// only while the adapter's pages keep the order of mVideos.
				Video video = mVideos.get(mPager.getCurrentItem());
				Intent shareIntent = Utils.getShareIntent(getString(R.string.share_video_message) + CR + video.link_web,
						video.title, getString(R.string.share_this_video));
				startActivity(shareIntent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload)
	{}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload)
	{}

	@Override
	public void setContentView()
	{
		setContentView(R.layout.layout_media_detail_pager);
		mPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	public int getRibbonMenuId()
	{
		return R.id.ribbon_menu_videos;
	}

	@Override
	public String getGoogleAnalyticsPageName()
	{
		return VIDEO_DETAIL;
	}
}
