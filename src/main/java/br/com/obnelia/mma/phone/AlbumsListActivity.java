/*
 * Shows photo albums grouped in an expandable list and opens the photo screen for a tapped album.
 * On creation it requests a tracking URL and, when online, an ad banner. Album pages are requested
 * through loadItems by the list's loader, and results come back in onRequestFinishedSuccess. The
 * response maps each group key listed under "indexes" to a parcelable list of albums, and both are
 * kept for click lookup. A tap on the banner web view opens its click URL in the browser.
 */
package br.com.obnelia.mma.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.ExpandableListViewLoader;
import br.com.obnelia.mma.abstracts.ExpandableListViewWithLoader;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.AlbumsAdapter;
import br.com.obnelia.mma.bo.Album;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import java.util.ArrayList;

public class AlbumsListActivity extends NetcoDataActivity implements ExpandableListViewLoader, ExpandableListView.OnChildClickListener, View.OnTouchListener {
	private static final String ALBUM = "Album";
	private static final String SPACED_DASH = " - ";
	private static final String TRACK_NAME = "fotos-home";

	private ExpandableListViewWithLoader mList;
	private ArrayList<String> mIndexes;
	private AlbumsAdapter mAdapter;
	private Bundle mAlbums;

	/**
	 * Stays null until a banner response brings both a URL and a click target; while it is null,
	 * touches on the banner do nothing.
	 */
	private String mClickPub = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ab_title_photos));
		Bundle track_b = new Bundle();
		track_b.putString("page_name", TRACK_NAME);
		loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
		if (isConnected(this)){
			loadRequest(DataService.WORKER_TYPE.GET_PUB, null);
		}
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE worker, Bundle request) {
		switch (worker) {
		case GET_PUB:
			String url = request.getString("banner_url");
			String banner_click = request.getString("banner_click");
			// The banner loads only when both values are present; otherwise the web view keeps
			// whatever it showed before.
			if (url != null && banner_click != null) {
				mClickPub = banner_click;
				WebView wv = (WebView) findViewById(R.id.pub_albums);
				wv.loadUrl(url);
			}
			break;
		case GET_ALBUMS:
			// Each response replaces the stored bundle, so child clicks always resolve against the
			// latest data.
			mAlbums = request;
			// The loader is told the request ended before the data is checked, so its loading
			// state also ends when "indexes" is missing.
			mList.onRequestFinished(request);
			mIndexes = request.getStringArrayList("indexes");
			if (mIndexes != null && request != null) {
				mAdapter.setDatas(request, mIndexes);
				mAdapter.notifyDataSetChanged();
				// Expand all groups at the first creation of the view!
				for (int i = 0; i < mIndexes.size(); i++) {
					mList.expandGroup(i);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE worker, Bundle request) {
		// A failed page ends loading, so the loader row does not spin forever.
		if (worker == DataService.WORKER_TYPE.GET_ALBUMS)
			mList.onRequestFinished(request);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_albums);
		mList = (ExpandableListViewWithLoader) findViewById(R.id.album_list);
		mList.setOnChildClickListener(this);
		mAdapter = new AlbumsAdapter(this);
		mList.setAdapter(mAdapter, this);
		WebView wv = (WebView) findViewById(R.id.pub_albums);
		wv.setOnTouchListener(this);
		WebViewClient client = new MyWebViewClient();
		wv.setWebViewClient(client);
		// Whether the ad view is shown depends on connectivity at the moment the layout is built.
		ShowHidePubWebView(isConnected(this), wv);
	}

	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_photos;
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return ALBUM;
	}

	@Override
	public void loadItems(Bundle bundle) {
		loadRequest(DataService.WORKER_TYPE.GET_ALBUMS, bundle);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		String groupIdx = mIndexes.get(groupPosition);
		// The group position selects a key, the key selects a list, and the child position selects
		// the album; with indexes ["a","b"], group 1 child 0 is the first album stored under "b".
		Album album = mAlbums.<Album> getParcelableArrayList(groupIdx).get(childPosition);
		Intent intent = IntentActionHelper.getPhotoActionIntent(this);

		intent.putExtra("album_item", album);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.pub_albums) {
			// Acting only on ACTION_UP opens the browser once per tap, not on the down and move
			// events as well.
			if (mClickPub != null && event.getAction() == MotionEvent.ACTION_UP) {
				Intent browser = new Intent(Intent.ACTION_VIEW);
				browser.setData(Uri.parse(mClickPub));
				startActivity(browser);
			}
		}
		// Returning false lets the web view still handle the touch itself.
		return false;
	}
}
