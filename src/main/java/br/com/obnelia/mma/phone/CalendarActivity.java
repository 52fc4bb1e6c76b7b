/*
 * Lists fight events in an expandable list, one group per event with its matches as children, with
 * a web banner above it. onCreate requests GET_EVENTOS and, when connected, the banner.
 * onRequestFinishedSuccess stores the events in mEvents and expands every group. For the event
 * flagged isNext, it also sends a tracking request naming that event's first match and scrolls to
 * it. Fighter taps arrive either through onClick, which carries a TagPositions tag, or through
 * onChildClick; both look the fighter up in mEvents by group, match and side, then open the
 * fighter screen. mClickPub holds the banner link used by onTouch.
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
import br.com.obnelia.mma.adapters.EventosAdapter;
import br.com.obnelia.mma.bo.Evento;
import br.com.obnelia.mma.bo.Match;
import br.com.obnelia.mma.bo.TagPositions;
import br.com.obnelia.mma.data.DataService.WORKER_TYPE;
import br.com.obnelia.mma.helpers.IntentActionHelper;

import java.util.ArrayList;

public class CalendarActivity extends NetcoDataActivity implements ExpandableListViewLoader, View.OnClickListener, ExpandableListView.OnChildClickListener, View.OnTouchListener {
	/*
	 * Constants
	 */
	private static final String TRACK_NAME = "calendario";
	private static final String VS = " x ";
	private static final String CALENDAR = "Calendar";
	
	/*
	 * Fields
	 */
	private ExpandableListViewWithLoader mList;
	private EventosAdapter mAdapter;
	/**
	 * Indices into a match's lutadores list: LEFT is the first fighter and RIGHT the second.
	 */
	private final int LEFT = 0;
	private final int RIGHT = 1;
	/**
	 * Events from the last GET_EVENTOS result; group and child positions index into it and its
	 * matches, so it must be set before fighter taps can be resolved.
	 */
	private ArrayList<Evento> mEvents;
	private String mClickPub = null;
	/**
	 * Group of the event flagged isNext; if several events are flagged, the last one wins; the
	 * posted scroll reads it.
	 */
	private int mCurrentEvent = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ab_title_calendar));
		loadRequest(WORKER_TYPE.GET_EVENTOS, null);
		if (isConnected(this))
			loadRequest(WORKER_TYPE.GET_PUB, null);
	}

	@Override
	public void onRequestFinishedSuccess(WORKER_TYPE workerType, Bundle payload) {
		switch (workerType) {
		case GET_PUB:
			String url = payload.getString("banner_url");
			String banner_click = payload.getString("banner_click");
			if (url != null && banner_click != null) {
				mClickPub = banner_click;
				((WebView)findViewById(R.id.pub_calendar)).loadUrl(url);
			}
			break;
				
		case GET_EVENTOS:
			mEvents = payload.getParcelableArrayList("result");
			// Loading ends before the null check, so the loader stops even when the result list is
			// missing.
			mList.onRequestFinished(payload);
			if (mEvents != null) {
				mAdapter.setDatas(mEvents);
				for (int i=0; i < mEvents.size(); i++) {
					mList.expandGroup(i);
					if (mEvents.get(i).isNext) {
						// The flagged event must have at least one match with two fighters; e.g.
						// lastnames Left and Right give the disputa "Left x Right", and
						// String.valueOf turns a null left lastname into "null".
						Match match = mEvents.get(i).matches.get(0);
						
						mCurrentEvent = i;
						Bundle track_b = new Bundle();
						String disputa = new StringBuilder(String.valueOf(match.lutadores.get(LEFT).lastname)).append(VS).append(match.lutadores.get(RIGHT).lastname).toString();
						track_b.putString("disputa", disputa);
						track_b.putString("page_name", TRACK_NAME);
						loadRequest(WORKER_TYPE.GET_TRACK_URL, track_b);
						// The selection goes through mHandler, so it runs later rather than inside
						// this loop, after the data and expansions are set.
						mHandler.post(new Runnable() {	
							@Override
							public void run() {
								mList.setSelectedGroup(mCurrentEvent);			
							}
						});
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onRequestFinishedError(WORKER_TYPE workerType, Bundle payload) {
		// A failed page ends loading, so the loader row does not spin forever.
		if (workerType == WORKER_TYPE.GET_EVENTOS)
			mList.onRequestFinished(payload);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_calendar);

		mList = (ExpandableListViewWithLoader)findViewById(R.id.calendar_list);
		mAdapter = new EventosAdapter(this);
		mList.setAdapter(mAdapter, this);
		
		/*
		 * Touching the webview-banner opens the banner link
		 */
		final WebView wv = (WebView)findViewById(R.id.pub_calendar);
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
		return R.id.ribbon_menu_calendar;
	}
	
	@Override
	public String getGoogleAnalyticsPageName() {
		return CALENDAR;
	}
	
	@Override
	public void onClick(View v) {
		// -1 marks a view that is neither fighter side; clicks on such views are ignored.
		int idx_side = -1;
		switch(v.getId()) {
		case R.id.opponent_left:
		case R.id.lay_left:
			idx_side = LEFT; 
			break;
		case R.id.opponent_right:
		case R.id.lay_right:
			idx_side = RIGHT;
			break;
		}

		// The tag supplies the row's group and child positions, which onClick does not receive.
		TagPositions tag = (TagPositions)v.getTag();
		if (idx_side != -1 && tag != null) {
			Bundle b = new Bundle();
			b.putParcelable("fighter_to_show",
					mEvents.get(tag.groupPosition).matches.get(tag.childPosition).lutadores.get(idx_side));
			
			startActivity(IntentActionHelper.getFightersActionIntent(this, b));
		}
	}
	
	@Override
	public void loadItems(Bundle bundle) {
		loadRequest(WORKER_TYPE.GET_EVENTOS, bundle);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		int idx_side = -1;
		switch(v.getId()) {
		case R.id.opponent_left:
		case R.id.lay_left:
			idx_side = LEFT; 
			break;
		case R.id.opponent_right:
		case R.id.lay_right:
			idx_side = RIGHT;
			break;
		}

		// Clicks on other parts of the row are not handled here.
		if (idx_side == -1)
			return false;
		
		Bundle b = new Bundle();
		b.putParcelable("fighter_to_show",
				mEvents.get(groupPosition).matches.get(childPosition).lutadores.get(idx_side));
		
		startActivity(IntentActionHelper.getFightersActionIntent(this, b));
		
		// Returns false even after opening the fighter screen, so the click is not consumed.
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.pub_calendar)
			if (mClickPub != null && event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mClickPub));
				startActivity(intent);
			}

		return false;
	}
}
