/*
 * Plays a video passed in the fragment arguments in a VideoView and, when its view is built, sends
 * a tracking request with the video's title and a fixed page name. PlayVideo attaches a media
 * controller and the video URI and shows a loading dialog. It starts playback once the player is
 * prepared and closes the dialog. Request results are received but not acted on.
 */
package br.com.obnelia.mma.fragments;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataFragment;
import br.com.obnelia.mma.bo.Video;
import br.com.obnelia.mma.data.DataService;

public class VideoDetailFragment extends NetcoDataFragment {

	private Video mVideo;
	private VideoView mVideoView;
	private ProgressDialog mProgressDialog;
	
	public final static String TRACK_NAME = "videos-interna";

	public VideoDetailFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_video_detail, container, false);

		// The arguments must hold a Video under "video_item", or reading its title below throws.
		mVideo = getArguments().getParcelable("video_item");

		mVideoView = (VideoView) view.findViewById(R.id.video);
		
		Bundle track_b = new Bundle();
		track_b.putString("titulo", mVideo.title);
		track_b.putString("page_name", TRACK_NAME);
		loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
		
		return view;
	}

	/**
	 * Must run after onCreateView so mVideoView exists. With no video it does nothing, and any
	 * exception is only printed.
	 */
	public void PlayVideo() {
		try {
			if (mVideo != null) {
				// A dialog is made only once. The instance returned by show(), which is
				// cancelable, is the one kept.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_video), false, true);
				}
				getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

				MediaController mediaController = new MediaController(getActivity());
				mediaController.setAnchorView(mVideoView);
				Uri video = Uri.parse(mVideo.link);
				mVideoView.setMediaController(mediaController);
				mVideoView.setVideoURI(video);
				mVideoView.requestFocus();

				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// The dialog closes when the player is ready, just before playback starts.
						mProgressDialog.cancel();
						mProgressDialog.dismiss();
						mVideoView.start();
					}
				});

			}

		} catch (Exception e) {
			System.out.println("Video Play Error :" + e.toString());
		}
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {
		// Every worker type reaches default, so no result is handled.
		switch (workerType) {
		default:
			break;
		}

	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {

	}

	@Override
	public void onDestroy() {
		// A dialog still up while the video prepares goes with the screen.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
