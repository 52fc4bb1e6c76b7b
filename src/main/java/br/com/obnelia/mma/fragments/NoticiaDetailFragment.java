/*
 * Shows a news item's link_alter page in a WebView and takes over fullscreen video from it. When
 * the page asks for a custom view that is a FrameLayout with a focused VideoView,
 * CustomWebChromeClient moves that VideoView onto the activity content and starts it.
 * onHideCustomView, onCompletion and onError then notify the saved callback and remove the view
 * again. onPause and onDestroy also use mCallback and mVideoView, pausing, stopping and clearing
 * them.
 */
package br.com.obnelia.mma.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataFragment;
import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.data.DataService;

import com.galvimex.utils.Utils;

public class NoticiaDetailFragment extends NetcoDataFragment implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TRACK_NAME = "noticias-interna";

	private WebView mWebView;
	private int mDefaultTextSize;

	// Object selected from the list
	private Noticia mNoticia;

	private VideoView mVideoView;
	private WebChromeClient.CustomViewCallback mCallback;
	private boolean isPlaying;
	private boolean mIsBlog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDefaultTextSize = getResources().getDimensionPixelSize(
				R.dimen.default_text_size);

		// mNoticia stays null when the key is absent; onCreateView then leaves the WebView
		// unconfigured and without a page.
		mNoticia = getArguments().getParcelable("noticia_item");
		mIsBlog = getArguments().getBoolean("isblog");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			// Errors from stopping playback are ignored so the rest of the cleanup still runs.
			try {
				mVideoView.stopPlayback();
			} catch (Exception ex) {
			}
		}
		// Telling the WebView its custom view is gone lets it leave its fullscreen state; clearing
		// the field prevents a second notice.
		if (mCallback != null) {
			mCallback.onCustomViewHidden();
			mCallback = null;
		}
		if (mWebView != null) {
			// Loading empty HTML replaces the article page.
			mWebView.loadData("", "text/html", "utf-8");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// canPause keeps pause from being called on a player that cannot pause.
		if (mVideoView != null && mVideoView.canPause()) {
			mVideoView.pause();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// If no pull-to-refresh is needed, the Fragment layout can be
		// inflated directly
		final View view = inflater.inflate(R.layout.layout_noticia_detail,
				container, false);

		// This helper allows to initialize the webView component
		mWebView = (WebView) view.findViewById(R.id.webview);
		Utils.initWebView(mWebView, true);

		if (mNoticia != null) {
			mWebView.loadUrl(mNoticia.link_alter);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDefaultFontSize(mDefaultTextSize);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.setWebChromeClient(new CustomWebChromeClient());		

			mWebView.getSettings().setPluginsEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
		}

		return view;
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {

	}
	
	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {

	}

	public class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			// Any other custom view gets only the default WebChromeClient handling.
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView) {
					mCallback = callback;
					mVideoView = (VideoView) frame.getFocusedChild();
					// A view can have only one parent, so addContentView would throw if the
					// VideoView were still inside the frame.
					frame.removeView(mVideoView);

					mVideoView.setOnCompletionListener(NoticiaDetailFragment.this);
					mVideoView.setOnErrorListener(NoticiaDetailFragment.this);
					mVideoView.start();
					isPlaying = true;
					// The video plays over the whole screen until it ends or is closed.
					getActivity().addContentView(mVideoView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (mCallback != null) {
				mCallback.onCustomViewHidden();
				mCallback = null;
			}
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
			removeVideoView();
		}

	}

	/** Takes the fullscreen video off the screen, back to the article. */
	private void removeVideoView() {
		// Only detaches the view; mVideoView keeps its reference, so onPause and onDestroy may
		// still pause or stop it later.
		if (mVideoView != null && mVideoView.getParent() instanceof ViewGroup) {
			((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
		}
		isPlaying = false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mCallback != null) {
			mCallback.onCustomViewHidden();
			mCallback = null;
		}
		removeVideoView();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mCallback != null) {
			mCallback.onCustomViewHidden();
			mCallback = null;
		}
		removeVideoView();
	}
}
