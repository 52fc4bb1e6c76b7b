/*
 * Shows blog posts in an expandable list grouped under index keys, with a web banner above it.
 * onCreate asks for a tracking URL and, when connected, for the banner. setContentView wires up
 * the list, the adapter and the banner, and registers this activity as the list's loader, so
 * loadItems issues the GET_BLOG requests. onRequestFinishedSuccess keeps the whole payload in
 * mBlog and the group keys in mIndexes, which is the state onChildClick reads to open a post. The
 * banner link is kept in mClickPub for onTouch.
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
import br.com.obnelia.mma.adapters.NoticiasAdapter;
import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.data.DataService.WORKER_TYPE;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import java.util.ArrayList;

public class BlogListActivity extends NetcoDataActivity implements ExpandableListViewLoader, ExpandableListView.OnChildClickListener, View.OnTouchListener {
	/*
	 * Constants
	 */
	private static final String TRACK_NAME = "blogs-na-grade-mma";
	private static final String TRACK_NAME2 = "blogs-na-grade-mma-interna";
	private static final String SPACED_DASH = " - ";
	private static final String BLOG = "Blog";
	
	/*
	 * Fields
	 */
	private ExpandableListViewWithLoader mList;
	/**
	 * Latest GET_BLOG payload; it holds one Parcelable list per group key plus a flat list under
	 * "result", and it is passed whole to the post viewer.
	 */
	private Bundle mBlog;
	private NoticiasAdapter mAdapter;
	/**
	 * Group keys in display order: group position i maps to the list stored under mIndexes.get(i)
	 * in mBlog.
	 */
	private ArrayList<String> mIndexes;
	/**
	 * Link opened when the banner is tapped; it stays null until a banner load returns both URLs,
	 * so taps before then do nothing.
	 */
	private String mClickPub = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ab_title_blog));
		Bundle track_b = new Bundle();
		track_b.putString("page_name", TRACK_NAME);
		// The tracking request is issued regardless of connectivity; only the banner request
		// depends on it.
		loadRequest(WORKER_TYPE.GET_TRACK_URL, track_b);
		if (isConnected(this))
			loadRequest(WORKER_TYPE.GET_PUB, null);
	}
	
	@Override
	public void onRequestFinishedSuccess(WORKER_TYPE workerType, Bundle payload) {
		switch(workerType) {
		case GET_PUB:
			String url = payload.getString("banner_url");
			String banner_click = payload.getString("banner_click");
			// A banner is loaded only when both the image URL and the click target came back;
			// otherwise mClickPub keeps its previous value.
			if (url != null && banner_click != null) {
				mClickPub = banner_click;
				((WebView)findViewById(R.id.pub_noticias)).loadUrl(url);
			}
			break;
		case GET_BLOG:
			mBlog = payload;
			// The loader is told first so its loading state ends even when the payload carries no
			// indexes.
			mList.onRequestFinished(payload);
			mIndexes = payload.getStringArrayList("indexes");
			if (mIndexes != null && payload != null) {
				mAdapter.setDatas(payload, mIndexes, false);
				mAdapter.notifyDataSetChanged();
				// Every group is expanded, e.g. three index keys expand groups 0, 1 and 2.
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
	public void onRequestFinishedError(WORKER_TYPE workerType, Bundle payload) {
		// A failed page ends loading, so the loader row does not spin forever.
		if (workerType == WORKER_TYPE.GET_BLOG)
			mList.onRequestFinished(payload);
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.layout_noticias);
		
		mList = (ExpandableListViewWithLoader)findViewById(R.id.noticias_list);
		mList.setOnChildClickListener(this);
		
		mAdapter = new NoticiasAdapter(this);
		// Passes this activity as the list's ExpandableListViewLoader, whose loadItems issues the
		// GET_BLOG request.
		mList.setAdapter(mAdapter, this);
		
		/*
		 * Touching the webview-banner opens the banner link
		 */
		final WebView wv = (WebView)findViewById(R.id.pub_noticias);
		wv.setOnTouchListener(this);

		/*
		 * Client for the webview-banner
		 */
		WebViewClient client = new MyWebViewClient();
		wv.setWebViewClient(client);
		
		/*
		 * Show ads just if user has a valid and active Internet connection
		 */
		ShowHidePubWebView(isConnected(this), wv);
	}
	
	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_blog;
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return BLOG;
	}
	
	@Override
	public void loadItems(Bundle bundle) {
		loadRequest(WORKER_TYPE.GET_BLOG, bundle);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		String groupIdx = mIndexes.get(groupPosition);
		// The tapped post is taken from its group's list and then located in the flat "result"
		// list, because the viewer gets the whole blog bundle plus an index into that list; a post
		// missing from "result" gives -1.
		Noticia noticia = (Noticia) mBlog.getParcelableArrayList(groupIdx).get(childPosition);
		ArrayList<Noticia> list = mBlog.getParcelableArrayList("result");
		
		Intent intent = IntentActionHelper.getNoticiaActionIntent(this);
		intent.putExtra("current_idx", list.indexOf(noticia));
		intent.putExtra("all_noticias", mBlog);
		intent.putExtra("isblog", true);
		startActivity(intent);
		
		// Returning true marks the click as handled.
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.pub_noticias)
			if (mClickPub != null && event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mClickPub));
				startActivity(intent);
			}

		return false;
	}
}
