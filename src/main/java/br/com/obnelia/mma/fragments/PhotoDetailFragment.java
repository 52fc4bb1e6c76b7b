/*
 * Shows one photo of an album and reports the view for tracking. onCreate reads the album, photo
 * and index from the arguments and sends a GET_TRACK_URL request with the page name, album title
 * and 1-based photo number. Both request callbacks are empty, so the request's result is unused.
 * onCreateView loads the photo image and, in portrait only, fills the title, caption and author.
 */
package br.com.obnelia.mma.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataFragment;
import br.com.obnelia.mma.bo.Album;
import br.com.obnelia.mma.bo.Photo;
import br.com.obnelia.mma.data.DataService;

import com.galvimex.asyncimageview.AsyncImageView;

public class PhotoDetailFragment extends NetcoDataFragment {

	private static String TRACK_NAME = "fotos-interna";

	private int mDefaultTextSize;

	// Object selected from the list
	private Album mAlbum;
	private Photo mPhoto;
	private int mIdx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDefaultTextSize = getResources().getDimensionPixelSize(
				R.dimen.default_text_size);

		Bundle b = getArguments();
		mAlbum = b.getParcelable("album_item");
		mPhoto = b.getParcelable("photo_item");
		// Defaults to 0 when absent.
		mIdx = b.getInt("current_idx");

		Bundle track_b = new Bundle();
		track_b.putString("page_name", TRACK_NAME);
		track_b.putString("titulo", mAlbum.title);
		// n is 1-based, so index 0 is sent as "1"; digits pass through cleanString unchanged.
		track_b.putString("n", String.valueOf(mIdx + 1));
		loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// If no pull-to-refresh is needed, the Fragment layout can be
		// inflated directly
		final View view = inflater.inflate(R.layout.layout_photo_detail,
				container, false);

		if (mAlbum != null) {
			AsyncImageView image = (AsyncImageView) view
					.findViewById(R.id.image);
			image.setUrl(mPhoto.photo);

			// In landscape only the image is set; the text views keep their layout contents.
			boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if (!isLandscape) {
				((TextView) view.findViewById(R.id.title)).setText(mAlbum.title);
				((TextView) view.findViewById(R.id.caption))
						.setText(mPhoto.legend);
				((TextView) view.findViewById(R.id.author))
						.setText(mAlbum.image_author);
			}
		}

		return view;
	}

	public int getmIdx() {
		return mIdx;
	}

	/**
	 * Changing the index after onCreate does not resend tracking; the request already sent used
	 * the earlier value.
	 */
	public void setmIdx(int mIdx) {
		this.mIdx = mIdx;
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {

	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {

	}
}
