/*
 * Shows videos in an expandable list grouped by index keys, with a web banner above it. The list
 * asks for more through loadItems, which queues a GET_VIDEOS request; the success callback stores
 * the returned bundle, fills the adapter and expands the groups, and a child click looks the video
 * up in that same bundle. A GET_PUB result loads the banner and sets its click URL, which a touch
 * release then opens. Both request callbacks use the list and adapter built in setContentView.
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
import br.com.obnelia.mma.adapters.VideosAdapter;
import br.com.obnelia.mma.bo.Video;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import java.util.ArrayList;

public class VideosListActivity extends NetcoDataActivity implements ExpandableListViewLoader, ExpandableListView.OnChildClickListener, View.OnTouchListener {
	private ExpandableListViewWithLoader mList;
	private VideosAdapter mAdapter;
	private static final String VIDEOS = "Videos";
	public static final String TRACK_NAME = "videos-home";
	private ArrayList<String> mIndexes;
	private static final String SPACED_DASH = " - ";
	private Bundle mVideos;
	/**
	 * Stays null until a GET_PUB result carries both a banner URL and a click URL, so touches
	 * before then open nothing.
	 */
	private String mClickPub = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ab_title_videos));
		
		Bundle track_b = new Bundle();
		track_b.putString("page_name", TRACK_NAME);
		// Tracking is requested even offline, while the banner request below waits for a
		// connection.
		loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, track_b);
		if(isConnected(this)) {
			loadRequest(DataService.WORKER_TYPE.GET_PUB, null);
		}
	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle datas) {
		// A failed page ends loading, so the loader row does not spin forever.
		if (workerType == DataService.WORKER_TYPE.GET_VIDEOS)
			mList.onRequestFinished(datas);
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle datas) {
		switch(workerType) {
		case GET_PUB:
			String url = datas.getString("banner_url");
			String banner_click = datas.getString("banner_click");
			// Only when both values are present is the banner loaded and its click target
			// replaced; otherwise mClickPub keeps its earlier value.
			if(url != null && banner_click != null) {
				mClickPub = banner_click;
				WebView wv = (WebView) findViewById(R.id.pub_videos);
				wv.loadUrl(url);
			}
			break;
		case GET_VIDEOS:
			mVideos = datas;
			// The loader is told before the index check, so its loading state ends even when the
			// result has no indexes.
			mList.onRequestFinished(datas);
			mIndexes = datas.getStringArrayList("indexes");
			if(mIndexes != null && datas != null) {
				mAdapter.setDatas(datas, mIndexes);
				mAdapter.notifyDataSetChanged();
				// Group i matches mIndexes entry i, so three index keys open groups 0, 1 and 2.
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
	public void setContentView() {
		setContentView(R.layout.layout_videos);
		mList = (ExpandableListViewWithLoader) findViewById(R.id.videos_list);
		mList.setOnChildClickListener(this);
		mAdapter = new VideosAdapter(this);
		mList.setAdapter(mAdapter, this);
		WebView wv = (WebView) findViewById(R.id.pub_videos);
		wv.setOnTouchListener(this);
		WebViewClient client = new MyWebViewClient();
		wv.setWebViewClient(client);
		ShowHidePubWebView(isConnected(this), wv);
		
	}

	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_videos;
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return VIDEOS;
	}

	@Override
	public void loadItems(Bundle bundle) {
		loadRequest(DataService.WORKER_TYPE.GET_VIDEOS, bundle);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The group position picks an index key, and that key names the bundle list holding the
		// group's videos. The clicked video is then found in the flat "result" list, whose
		// position the detail screen receives; indexOf compares with equals and gives -1 if the
		// video is absent.
		String groupIdx = mIndexes.get(groupPosition);
		Video video = (Video) mVideos.getParcelableArrayList(groupIdx).get(childPosition);
		ArrayList<Video> list = mVideos.getParcelableArrayList("result");
		
		Intent intent = IntentActionHelper.getVideoDetailActionIntent(this);
		intent.putExtra("current_idx", list.indexOf(video));
		intent.putExtra("all_videos", mVideos);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a finger lift opens the click URL, and returning false leaves the touch to the
		// WebView.
		if(v.getId() == R.id.pub_videos && mClickPub != null && event.getAction() == MotionEvent.ACTION_UP) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mClickPub));
			startActivity(i);
		}
		return false;
	}
}
