/*
 * Plays one video picked from the list in the intent extras by "current_idx". onCreate sends a
 * tracking request and a GET_VIDEO_LINK request; either reply to GET_VIDEO_LINK calls PlayVideo,
 * which uses the resolved stream if one came back and the video's own link if not. The playback
 * position is stored in onSaveInstanceState, read back in onCreate and sought to once the player
 * is prepared. The action bar is hidden in landscape, and title and author text are filled in only
 * in portrait.
 */
package br.com.obnelia.mma.phone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.bo.Video;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.data.RequestManagerHelper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvimex.utils.Utils;

import java.util.ArrayList;

public class VideoDetailActivity extends NetcoDataActivity
{
	private Video mVideo;
	private final String VIDEO = "video_detail";
	public static final String TRACK_NAME = "videos-interna";
	private ProgressDialog mProgressDialog;

	private VideoView mVideoView;
	public final static String CR = "\n";
	private final String VIDEO_POS = "position";
	/**
	 * -1 means no saved position, so playback starts from the beginning.
	 */
	private int mCurrentPos = -1;
	/** The stream GET_VIDEO_LINK found for the video's link; null plays the link itself. */
	private String mStreamUrl;

	/**
	 * Runs only when the activity handles the orientation change itself; on recreation onCreate
	 * applies the same landscape rule.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getSupportActionBar().hide();
		}
		else
		{
			getSupportActionBar().show();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate so the position is set before any request answer can call
		// PlayVideo. Example: rotated at 42000 ms, the saved 42000 comes back here and onPrepared
		// seeks to it.
		if(savedInstanceState != null)
		{
			mCurrentPos = savedInstanceState.getInt(VIDEO_POS, -1);
		}
		super.onCreate(savedInstanceState);
		setTitle(R.string.ab_title_videos);
		Bundle b = getIntent().getExtras();
		ArrayList<Video> videos = b.getBundle(VideoActivity.ALL_VIDEO)
		    .getParcelableArrayList("result");

		mVideo = videos.get(b.getInt("current_idx"));
		boolean isLandscape;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			isLandscape = true;
		}
		else
		{
			isLandscape = false;
		}
		if(isLandscape)
		{
			getSupportActionBar().hide();
		}

		// Without a connection nothing is requested, so PlayVideo never runs and the view stays
		// empty.
		if(mVideo != null && isConnected(this))
		{
			Bundle track_b = new Bundle();
			track_b.putString("page_name", TRACK_NAME);
			track_b.putString("titulo", mVideo.title);
			loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
			// The video's link is first resolved to its stream; PlayVideo runs on the answer.
			Bundle link_b = new Bundle();
			link_b.putString(RequestManagerHelper.VIDEO_URL, mVideo.link);
			loadRequest(DataService.WORKER_TYPE.GET_VIDEO_LINK, link_b);
			if(!isLandscape)
			{
				((TextView) findViewById(R.id.title)).setText(mVideo.title);
				((TextView) findViewById(R.id.author)).setText(mVideo.author);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// While mVideoView is null the earlier restored value is saved again, so the position
		// survives repeated recreation.
		if(mVideoView != null)
			mCurrentPos = mVideoView.getCurrentPosition();
		outState.putInt(VIDEO_POS, mCurrentPos);
		super.onSaveInstanceState(outState);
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
				Intent shareIntent = Utils.getShareIntent(
				    getString(R.string.share_video_message) + CR
				        + mVideo.link_web, mVideo.title,
				    getString(R.string.share_this_video));
				startActivity(shareIntent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void PlayVideo()
	{
		try
		{
			if(mVideo != null)
			{
				// The dialog is made once; later PlayVideo calls reuse it. Its show call passes
				// indeterminate false and cancelable true, so Back can close it.
				if(mProgressDialog == null)
				{
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog = ProgressDialog.show(this, "",
					    getString(R.string.loading_video), false, true);
				}

				getWindow().setFormat(PixelFormat.TRANSLUCENT);
				MediaController mediaController = new MediaController(this);

				mediaController.setAnchorView(mVideoView);

				// Example: with no stream in the reply, mStreamUrl stays null and mVideo.link is
				// played.
				Uri video = Uri.parse(mStreamUrl != null ? mStreamUrl : mVideo.link);
				mVideoView.setMediaController(mediaController);
				mVideoView.setVideoURI(video);
				mVideoView.requestFocus();

				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						// The player is ready, so the loading dialog is closed before the seek and
						// start.
						mProgressDialog.cancel();
						mProgressDialog.dismiss();
						if(mCurrentPos != -1)
						{
							mVideoView.seekTo(mCurrentPos);
						}
						mVideoView.start();
					}
				});
			}
		}
		catch(Exception e)
		{
			System.out.println("Video Play Error :" + e.toString());
		}
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload)
	{
		switch(workerType)
		{
			case GET_TRACK_URL:
				break;
			case GET_VIDEO_LINK:
				// A reply with no "result" leaves mStreamUrl null, which sends PlayVideo back to
				// the raw link.
				mStreamUrl = payload.getString("result");
				PlayVideo();
				break;
		}
	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload)
	{
		// A link that resolves to no stream is played as it is.
		if(workerType == DataService.WORKER_TYPE.GET_VIDEO_LINK)
			PlayVideo();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void setContentView()
	{
		setContentView(R.layout.layout_video_detail);
		mVideoView = (VideoView) findViewById(R.id.video);
	}

	@Override
	public int getRibbonMenuId()
	{
		return R.id.ribbon_menu_videos;
	}

	@Override
	public String getGoogleAnalyticsPageName()
	{
		return VIDEO;
	}
}
