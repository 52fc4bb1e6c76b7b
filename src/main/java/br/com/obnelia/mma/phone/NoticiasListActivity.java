/*
 * Shows news grouped into sections in an expandable list, with an ad web view above it. onCreate
 * asks for a tracking URL and, when online, an ad. setContentView wires up the list and its
 * adapter and registers this activity as the list's loader, so loadItems turns the list's bundle
 * into a GET_NOTICIAS request. The news reply fills mNoticias and mIndexes, and onChildClick reads
 * both. The ad reply stores its click target in mClickPub, which onTouch opens.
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
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import java.util.ArrayList;

public class NoticiasListActivity extends NetcoDataActivity implements ExpandableListViewLoader, ExpandableListView.OnChildClickListener, View.OnTouchListener {

	private static final String TRACK_NAME = "noticias-home";
	private static final String NOTICIAS = "Noticia";
	private static final String SPACED_DASH = " - ";
	
	private NoticiasAdapter mAdapter;
	private ExpandableListViewWithLoader mList;
	private ArrayList<String> mIndexes;
	private String mClickPub;
	private Bundle mNoticias;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ab_title_noticias));
		Bundle trackBundle = new Bundle();
		trackBundle.putString("page_name", TRACK_NAME);
		loadRequest(DataService.WORKER_TYPE.GET_TRACK_URL, trackBundle);
		if (isConnected(this)) {
			loadRequest(DataService.WORKER_TYPE.GET_PUB, null);
		}
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle payload) {
		switch (workerType) {
		case GET_NOTICIAS:
			mNoticias = payload;
			// The list is told that its request ended before the data is checked, as the error
			// path also does.
			mList.onRequestFinished(payload);
			mIndexes = payload.getStringArrayList("indexes");
			if (mIndexes != null && payload != null) {
				mAdapter.setDatas(payload, mIndexes, true);
				mAdapter.notifyDataSetChanged();
				// Group i matches mIndexes.get(i), the key that onChildClick uses. Expanding every
				// group shows all items without a tap.
				for (int i = 0; i < mIndexes.size(); i++) {
					mList.expandGroup(i);
				}
			}
			break;
		case GET_PUB:
			String url = payload.getString("banner_url");
			String banner_click = payload.getString("banner_click");
			// The ad loads only when both URLs came back, so a tap never fires without a click
			// target.
			if( url != null && banner_click != null ){
				mClickPub = banner_click;
				WebView wv = (WebView) findViewById(R.id.pub_noticias);
				wv.loadUrl(url);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle payload) {
		// A failed page ends loading, so the loader row does not spin forever.
		if (workerType == DataService.WORKER_TYPE.GET_NOTICIAS)
			mList.onRequestFinished(payload);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_noticias);
		mList = (ExpandableListViewWithLoader) findViewById(R.id.noticias_list);
		mList.setOnChildClickListener(this);
		mAdapter = new NoticiasAdapter(this);
		mList.setAdapter(mAdapter, this);

		WebView wv = (WebView) findViewById(R.id.pub_noticias);
		wv.setOnTouchListener(this);
		WebViewClient client = new MyWebViewClient();
		wv.setWebViewClient(client);
		// Whether the ad view shows depends on connectivity when the layout is built, the same
		// check that gates the GET_PUB request.
		ShowHidePubWebView(isConnected(this),wv);
	}

	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_noticias;
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return NOTICIAS;
	}

	@Override
	public void loadItems(final Bundle bundle) {
		loadRequest(DataService.WORKER_TYPE.GET_NOTICIAS, bundle);
	}

	@Override
	public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
		Noticia noticia = null;
		// The group's key names its own list in the payload. For example, groupPosition 1 and
		// childPosition 2 pick the third item of the list stored under mIndexes.get(1).
		String groupIdx = mIndexes.get(groupPosition);
		noticia = (Noticia) mNoticias.getParcelableArrayList(groupIdx).get(childPosition);
		
		// The detail screen gets the item's place in the flat "result" list and the whole payload,
		// so it can page across all the news. indexOf gives -1 when the item is not in that list.
		ArrayList<Noticia> list = mNoticias.getParcelableArrayList("result");
		Intent intent = IntentActionHelper.getNoticiaActionIntent(this);
		intent.putExtra("current_idx", list.indexOf(noticia));
		intent.putExtra("all_noticias", mNoticias);
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.pub_noticias ) {
			// Acting only on ACTION_UP opens the link once per tap and not on every move.
			// Returning false lets the web view handle the touch as well.
			if( mClickPub != null && event.getAction() == MotionEvent.ACTION_UP ){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mClickPub));
				startActivity(intent);
			}
		}
		return false;
	}
}
