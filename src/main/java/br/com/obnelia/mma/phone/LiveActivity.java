package br.com.obnelia.mma.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.adapters.LiveEventAdapter;
import br.com.obnelia.mma.bo.Live;
import br.com.obnelia.mma.bo.LiveEvent;
import br.com.obnelia.mma.bo.Lutador;
import br.com.obnelia.mma.bo.Match;
import br.com.obnelia.mma.data.DataService.WORKER_TYPE;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.helpers.Util;
import com.galvimex.asyncimageview.AsyncImageView;
import com.galvimex.utils.Utils;

/**************************************************************************
 * Live affichage les evenements live
 *************************************************************************/
public class LiveActivity extends NetcoDataActivity implements View.OnTouchListener {

	/**
	 * Joins the two fighters' last names in the "disputa" tracking value, e.g. last names "A" and
	 * "B" give "AxB".
	 */
	private static final String X = "x";
	public static final String CR = "\n";
	private static final String LIVE = "minuto-a-minuto";
	/**
	 * Refresh period in milliseconds: 10 * 1000 = 10 seconds, used for the auto-refresh.
	 */
	private static final long REFRESH = 10 * 1000;
	private LiveEventAdapter mAdapter;

	/**
	 * Index of the left fighter in mLive.lutadores; also picks the first event when sharing.
	 */
	private static int FIRST = 0;
	private static int SECOND = 1;

	private View mHeaderLive;
	private LinearLayout mHeaderContener;
	private View mHeader;
	private ListView mList;
	private Live mLive;
	private Match mLiveMatch = null;

		//On vérifie si l'utilisateur a cliqué sur la pub
	private String mClickPub = null;

	/**
	 * Tracking goes out once per activity instance, on the first GET_LIVE that returns data; later
	 * refreshes skip it.
	 */
	private boolean trackNotSent = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.ab_title_live));
		//On récupère la pub
		if(isConnected(this)) loadRequest(WORKER_TYPE.GET_PUB,null);
		//On lance l'affichage de la liste
		loadRequest(WORKER_TYPE.GET_LIVE,null);
		// Each finished GET_LIVE request schedules the next one REFRESH ms later.
		addAutoRefresh(REFRESH,WORKER_TYPE.GET_LIVE);
	}

	@Override
	public void onRequestFinishedSuccess(WORKER_TYPE type, Bundle resultData) {
		switch (type) {
		case GET_PUB:
			String url = resultData.getString("banner_url");
			String banner_click=resultData.getString("banner_click");
			// The banner link and image are both required; otherwise nothing loads and touches on
			// the banner open nothing.
			if(url !=null  && banner_click !=null ){
				mClickPub = banner_click; //On stock le nom du lien dans une variable
				WebView wv = (WebView)findViewById(R.id.pub_live);
				wv.loadUrl(url);
			}
			break;
		case GET_LIVE:
			// A null result switches to the no-results view instead of filling the header.
			mLive = resultData.getParcelable("result");
			if (mLive != null) {
				TextView mLiveText = (TextView) mHeaderLive
						.findViewById(R.id.minuto_text);
				mLiveText.setText(mLive.name);
				mAdapter.setData(mLive.events);
				Util.switchViewSwitcher(this);
				// lutadores must hold at least two fighters, or get(SECOND) throws.
				Lutador left_opponent = mLive.lutadores.get(FIRST);
				// Nom de lutador
				AsyncImageView image;
				image = (AsyncImageView) mHeader
						.findViewById(R.id.opponent_left);
				image.setUrl(left_opponent.image);
				TextView    mLeftFirstName = (TextView) mHeader.findViewById(R.id.left_first_name);
				mLeftFirstName.setText(left_opponent.name);
				TextView    mLeftLastName = (TextView) mHeader.findViewById(R.id.left_last_name);
				mLeftLastName.setText(left_opponent.lastname);
				Lutador right_opponent = mLive.lutadores.get(SECOND);
				// Nom de lutador
				image = (AsyncImageView) mHeader
						.findViewById(R.id.opponent_right);
				image.setUrl(right_opponent.image);
				TextView    mRightFirstName = (TextView) mHeader.findViewById(R.id.right_first_name);
				mRightFirstName.setText(right_opponent.name);
				TextView    mRightLastName = (TextView) mHeader.findViewById(R.id.right_last_name);
				mRightLastName.setText(right_opponent.lastname);
				
				// Tracking
				if(trackNotSent){
					Bundle track_b = new Bundle();
					track_b.putString("page_name", LIVE);	
					// On ajoute le parametre disputa
					String disputa = left_opponent.lastname + X + right_opponent.lastname;
					track_b.putString("disputa", disputa);
					loadRequest(WORKER_TYPE.GET_TRACK_URL,track_b);
					trackNotSent=false;
				}

			} else
			Util.setNoResults(this);
			break;
		default:
			break;
		}
	}


	@Override
	public void onRequestFinishedError(WORKER_TYPE type, Bundle resultData) {
		switch (type) {
		case GET_LIVE:
			Util.setNoResults(this);
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent shareIntent = null;
		switch (item.getItemId()) {
		case R.id.menu_share:
		{
			// Sharing reads the first loaded event and mLive.link, so it needs a GET_LIVE that
			// returned data with at least one event; before that it does nothing.
			if (mLive == null || mAdapter.getData() == null || mAdapter.getData().isEmpty())
				break;
			LiveEvent event = mAdapter.getData().get(FIRST);

			shareIntent = Utils.getShareIntent(getString(R.string.share_event_message) + CR + mLive.link, event.name,null);
			startActivity(shareIntent);
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_live);
		// Initialisation du header
		mList = (ListView) findViewById(R.id.live_list);

		// The live header is nested inside the match header's container, and the combined view
		// becomes the list header.
		mHeader = getLayoutInflater().inflate(R.layout.home_header_match, null);
		mHeaderContener = (LinearLayout) mHeader
				.findViewById(R.id.contener);
		mHeaderLive = getLayoutInflater().inflate(R.layout.home_header_live,
				null);

		mHeaderContener.addView(mHeaderLive);
		// The header is added before setAdapter, which older Android versions require.
		mList.addHeaderView(mHeader);

		// Starts with no data; GET_LIVE fills it on each refresh.
		mAdapter = new LiveEventAdapter(null);

		mList.setAdapter(mAdapter);
		
		// Initialisation de la pube
				WebView wv = (WebView)findViewById(R.id.pub_live);
				wv.setOnTouchListener(this);
				WebViewClient client = new MyWebViewClient();
				wv.setWebViewClient(client);
				//Si pas de connexion on cache la pub
				ShowHidePubWebView(isConnected(this), wv);

	}

	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_home;
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return LIVE;
	}

	// Gestion du clic sur les pub
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.pub_live:
			// Opens the banner link only once GET_PUB has supplied one.
			if(mClickPub!=null && event.getAction() == MotionEvent.ACTION_UP){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mClickPub));
				startActivity(intent);
			}
			break;

		}
		return false; //On renvoi false pour que le clic sur la pub se comporte
		//comme s'il n'était pas intercepter
	}
}
