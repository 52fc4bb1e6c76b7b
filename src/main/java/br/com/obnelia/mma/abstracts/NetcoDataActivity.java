/*
 * A base activity for screens that fetch data through DataService. It adds a sliding ribbon menu,
 * analytics page tracking, an offline popup, an update prompt and timed auto-refresh. Auto-refresh
 * keeps two maps: each runnable to its delay, and each worker type ordinal to its runnable. When a
 * request with that id finishes, successfully or not, its runnable is posted again after the
 * delay, and the runnable invalidates and reloads the request, so the cycle repeats. onPause
 * removes pending runnables and sets mIsPaused, which blocks rescheduling; onResume re-posts them,
 * re-checks connectivity and may show the update prompt.
 */
package br.com.obnelia.mma.abstracts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.obnelia.mma.AppSettings;
import br.com.obnelia.mma.R;
import br.com.obnelia.mma.bo.AppVersionConf;
import br.com.obnelia.mma.data.DataInterface;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.fragments.SlidingExpandableListFragment;
import br.com.obnelia.mma.helpers.ActionBarHelper;
import br.com.obnelia.mma.helpers.ActivityHelper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.service.WorkerService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvimex.quicktext.QuickTextWidget;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingDataActivity;
import com.slidingmenu.lib.fragment.SlidingExpandableMenuCallback;

import java.util.HashMap;

public abstract class NetcoDataActivity extends SlidingDataActivity implements
		DataInterface, NetcoActivityInterface, SlidingExpandableMenuCallback {

	protected Handler mHandler;
	/**
	 * Checked by onRequestFinished so nothing is rescheduled while paused. It also lets onResume
	 * re-post runnables only after a real pause.
	 */
	protected boolean mIsPaused = false;
	protected boolean mIsTablet = false;
	/**
	 * Maps each refresh runnable to its delay in milliseconds.
	 */
	private HashMap<Runnable, Long> mRunnables;
	/**
	 * Maps a worker type ordinal to its refresh runnable. It is looked up with the finished
	 * request id, so it matches only when that id equals the ordinal.
	 */
	private SparseArray<Runnable> mWorkerTypesRunnables;
	protected GoogleAnalyticsTracker mAppTrack;
	protected SlidingExpandableListFragment mFrag;
	private QuickTextWidget disconnected_popup;

	public static enum PLAYER_STATE {
		OPENED, CLOSED, HIDDEN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, true);
	}

	/**
	 * The content view is set before the action bar on Honeycomb and later, and after it on older
	 * versions. The sliding menu is then filled from R.menu.ribbon_menu, and this screen's item is
	 * highlighted.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean withActionBar) {
		super.onCreate(savedInstanceState);

		mIsTablet = getResources().getBoolean(R.bool.is_tablet);

		mHandler = new Handler();
		mRunnables = new HashMap<Runnable, Long>();
		mWorkerTypesRunnables = new SparseArray<Runnable>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setContentView();
		if (withActionBar) {
			ActionBar ab = getSupportActionBar();
			ActionBarHelper.initActionBar(ab);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setContentView();

		mAppTrack = GoogleAnalyticsTracker.getInstance();
		mAppTrack.startNewSession(
				getString(R.string.google_analytics_id), 20, this);

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mFrag = new SlidingExpandableListFragment();
		t.replace(R.id.menu_frame, mFrag);
		t.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindWidthRes(R.dimen.sliding_behind_width);
		sm.setTouchModeAbove(0);
		sm.setCloseMenuOnExit(true);
		if (getIntent().getBooleanExtra("START_WITH_MENU_OPEN", false)) {
			sm.setStartWithMenuOpen(true);
		}
		sm.setBehindScrollScale(0.0f);
		mFrag.setDisplayArrows(true);
		mFrag.setMenuClickCallback(this);
		mFrag.setMenuItems(R.menu.ribbon_menu);
		mFrag.setCurrentItem(getRibbonMenuId());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Registering does not post anything. The cycle starts when a request of this type finishes,
	 * or on resume after a pause.
	 */
	protected void addAutoRefresh(Runnable r, long delay,
			DataService.WORKER_TYPE type) {
		mRunnables.put(r, delay);
		mWorkerTypesRunnables.put(type.ordinal(), r);
	}

	protected void addAutoRefresh(long delay, final DataService.WORKER_TYPE type) {
		addAutoRefresh((Bundle) null, delay, type);
	}

	/**
	 * The runnable invalidates the request before loading it again, so the reload is a fresh fetch
	 * rather than a repeat of the earlier request.
	 */
	protected void addAutoRefresh(final Bundle params, long delay,
			final DataService.WORKER_TYPE type) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				invalidateRequest(type);
				loadRequest(type, params);
			}

		};
		addAutoRefresh(r, delay, type);
	}

	/**
	 * Removing before posting keeps at most one pending copy of each runnable.
	 */
	private void onRequestFinished(Runnable r) {
		if (!mIsPaused && mRunnables != null && mRunnables.size() != 0
				&& mRunnables.containsKey(r)) {
			long delay = mRunnables.get(r);
			mHandler.removeCallbacks(r);
			mHandler.postDelayed(r, delay);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callbacks stops every pending refresh while the screen is not visible.
		if (mRunnables != null && mRunnables.size() != 0) {
			for (Runnable r : mRunnables.keySet()) {
				mHandler.removeCallbacks(r);
			}
		}
		// The offline popup goes with the window; onResume shows it again while still offline.
		if (disconnected_popup != null)
			disconnected_popup.dismiss();
		mIsPaused = true;
	}

	private OnActivityResultListener mActivityResultListener;

	/**
	 * Only one listener is held; each call replaces the previous one.
	 */
	public void setOnActivityResultListener(OnActivityResultListener listener) {
		mActivityResultListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mActivityResultListener != null) {
			mActivityResultListener
					.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toggle does not consume the event; the item is still passed to super.
		case android.R.id.home:
			// sliding expandable menu
			toggle();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * Track pages for Google Analytics
	 */
	public void gaTrackPage(String myPageTitle) {
		// Titles shorter than two characters are ignored. For a package a.b.app and title News,
		// the page tracked is app/News, or app.tablet/News on tablets.
		if (mAppTrack != null && myPageTitle != null
				&& myPageTitle.length() > 1) {
			StringBuilder s = new StringBuilder(getPackageName().substring(
					getPackageName().lastIndexOf('.') + 1));
			if (mIsTablet)
				s = s.append(".tablet");
			s = s.append("/").append(myPageTitle);
			mAppTrack.trackPageView(s.toString());
		}
	}

	@Override
	public void onRequestFinishedError(int requestId, Bundle responseData) {
		ActivityHelper
				.onRequestFinishedError(this, requestId, responseData);
		// Errors reschedule the refresh just as successes do, so a failed fetch is retried after
		// the same delay.
		if (mWorkerTypesRunnables != null
				&& mWorkerTypesRunnables.size() != 0
				&& mWorkerTypesRunnables.get(requestId) != null) {
			Runnable r = mWorkerTypesRunnables.get(requestId);

			onRequestFinished(r);
		}
	}

	@Override
	public void onRequestFinishedSuccess(int requestId, Bundle responseData) {
		ActivityHelper.onRequestFinishedSuccess(this, requestId,
				responseData);
		if (mWorkerTypesRunnables != null
				&& mWorkerTypesRunnables.size() != 0
				&& mWorkerTypesRunnables.get(requestId) != null) {
			Runnable r = mWorkerTypesRunnables.get(requestId);
			onRequestFinished(r);
		}
	}

	@Override
	protected Class<? extends WorkerService> getServiceClass() {
		return DataService.class;
	}

	@Override
	public void loadRequest(DataService.WORKER_TYPE type,
			final Bundle parameters) {
		// Defaults singleQueryOnly to false.
		loadRequest(type, parameters, false);
	}

	@Override
	public void loadRequest(DataService.WORKER_TYPE type,
			final Bundle parameters, boolean singleQueryOnly) {
		// The enum's ordinal serves as the request id, which is also the key in
		// mWorkerTypesRunnables.
		loadRequest(type.ordinal(), parameters, singleQueryOnly);

	}

	@Override
	public void invalidateRequest(DataService.WORKER_TYPE type) {
		invalidateRequest(type.ordinal());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAppTrack != null)
			mAppTrack.stopSession();

	}

	@Override
	protected void onResume() {
		super.onResume();

		gaTrackPage(getGoogleAnalyticsPageName());
		// On the first resume mIsPaused is false, so nothing is posted here.
		if (mIsPaused && mRunnables != null && mRunnables.size() != 0) {
			for (Runnable r : mRunnables.keySet()) {
				// Launching refreshs beginning now
				mHandler.postDelayed(r, mRunnables.get(r));
			}
		}
		mIsPaused = false;
		manageConnectionPopup();
		repeatUpdate();
	}

	private void manageConnectionPopup() {
		// The popup is built in a posted runnable so that it is shown against the content view
		// only after that view has been handled on the UI loop. Any earlier popup is dismissed
		// before the new one replaces it.
		if (!isConnected(this)) {
			final View anchor = findViewById(android.R.id.content);
			anchor.post(new Runnable() {
				public void run() {
					QuickTextWidget quick = new QuickTextWidget(
							NetcoDataActivity.this);
					if (disconnected_popup != null)
						disconnected_popup.dismiss();
					disconnected_popup = quick;
					quick.setWidth(LayoutParams.MATCH_PARENT);
					quick.setOutsideTouchable(false);
					quick.setFocusable(false);
					quick.setDismissOnClick(false);
					quick.setArrowOffsetY(0);
					quick.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
				}
			});
		} else if (disconnected_popup != null) {
			disconnected_popup.dismiss();
			disconnected_popup = null;
		}
	}

	/**
	 * Runs on every resume. Until "Later" is pressed, each resume after the due time shows the
	 * dialog again, including after a cancel.
	 */
	private void repeatUpdate() {
		final AppVersionConf conf = AppSettings.VERSIONS_CONF;
		// timeToRepeatUpdate is in seconds since the epoch; -1 turns the prompt off.
		if (conf != null
				&& AppSettings.timeToRepeatUpdate != -1
				&& AppSettings.timeToRepeatUpdate < (System.currentTimeMillis() / 1000)) {

			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setCancelable(true);

			dialog.setTitle(conf.update_title);
			dialog.setMessage(conf.update_description);
			dialog.setPositiveButton("Download",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(conf.update_url));
							startActivity(browserIntent);
							finish();

						}
					});
			dialog.setNegativeButton("Later",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// For example, at 1000 s with an update_repeat_time of 3600, the next
							// prompt is due after 4600 s.
							AppSettings.timeToRepeatUpdate = (System
									.currentTimeMillis() / 1000)
									+ conf.update_repeat_time;
						}
					});
			dialog.create().show();
		}

	}

	/**
	 * Instead of following a link, the WebView shows a page holding only that URL as a centred
	 * image.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The text %25 is the percent-encoded "%", since loadData treats the data as
			// URL-encoded, so the image width becomes banner_width percent.
			view.loadData(
					"<html><head><style type='text/css'>body{margin:auto auto;text-align:center;} img{width:"
							+ NetcoDataActivity.this.getResources().getString(R.string.banner_width) + "%25;} </style></head><body><img src='"
							+ url + "'/></body></html>", "text/html", "UTF-8");

			// Returning true stops the WebView from navigating to the URL itself.
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A screen brought back by a new intent starts with its menu closed.
		if (this.getSlidingMenu().isMenuShowing())
			this.toggle();
	}

	/**
	 * Toggles the menu open and close, and hides or shows the disconnection
	 * popup accordingly
	 */
	public void toggle() {
		super.toggle();

		SlidingMenu sm = getSlidingMenu();

		if (sm != null) {
			// The popup is hidden while the menu is open. Once the menu closes, connectivity is
			// checked again, which can show or remove the popup.
			if (sm.isMenuShowing()) {
				if (disconnected_popup != null)
					disconnected_popup.dismiss();
			} else {
				manageConnectionPopup();
			}
		}
	}

	@Override
	public boolean SlidingMenuItemClick(int menuItemId) {
		return ActivityHelper.RibbonMenuItemClick(this, menuItemId);
	}

	/*
	 * Track events for Google Analytics
	 */
	public static void gaTrackEventPage(Context c, GoogleAnalyticsTracker t,
			String page, String action, String label) {
		// Unlike gaTrackPage, this uses the full package name and adds no tablet suffix. The event
		// value is always 0.
		if (t != null && page != null && page.length() > 1)
			t.trackEvent(
					new StringBuilder(c.getPackageName()).append("/")
							.append(page).toString(), action, label, 0);
	}

	/**
	 * Only mobile and wifi are checked, and only the CONNECTED state counts as
	 * online.
	 */
	public boolean isConnected(Context ctx) {
		boolean connected = false;
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// devices without a mobile or wifi radio return no info for it
		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing NetworkInfo becomes a null state, which never counts as CONNECTED.
		NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;

		if (mobileState == NetworkInfo.State.CONNECTED
				|| wifiState == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (mobileState != NetworkInfo.State.DISCONNECTED
				&& wifiState == NetworkInfo.State.DISCONNECTED) {
			// do nothing
		}
		return connected;
	}

	public void ShowHidePubWebView(boolean show, WebView webv) {
		if (show) {
			webv.setVisibility(View.VISIBLE);
		} else {
			webv.setVisibility(View.GONE);
		}
	}
}
