/*
 * Drives the app under Robolectric from the launcher intent to the phone Home screen and checks
 * what Home shows and does: the ad splash sequence, the news list and banner, the live header and
 * its polling, the sliding menu, the offline popup, the remote version dialogs and the tablet
 * switch. Most tests open activities through AppDriver and move scheduled time forward with
 * AppDriver.advance, so each assertion depends on the delays those activities post. Some tests
 * call a worker's parseJson directly to build the Bundle an activity would receive. The static
 * AppSettings fields written during a test are cleared by reset after every test.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.obnelia.mma.abstracts.ExpandableListViewWithLoader;
import br.com.obnelia.mma.bo.AppVersionConf;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.data.workers.GetLiveWorker;
import br.com.obnelia.mma.data.workers.GetPubConfWorker;
import br.com.obnelia.mma.data.workers.GetPubXmlWorker;
import br.com.obnelia.mma.helpers.IntentActionHelper;
import br.com.obnelia.mma.phone.CalendarActivity;
import br.com.obnelia.mma.phone.HomeActivity;
import br.com.obnelia.mma.phone.LiveActivity;
import br.com.obnelia.mma.phone.NoticiaActivity;
import br.com.obnelia.mma.phone.NoticiasListActivity;
import br.com.obnelia.mma.phone.SplashPubActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/** From the launcher to Home: ad splash, news, event and live headers, menu, offline, status. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Puts both static AppSettings fields back after each test, so the next test starts with no
	 * stored version configuration and no postponed update time.
	 */
	@After
	public void reset() {
		AppSettings.VERSIONS_CONF = null;
		// The optional-update test writes a time in seconds here; -1 is the value it is cleared
		// to.
		AppSettings.timeToRepeatUpdate = -1;
	}

	/** Splash, then each ad in turn (an image, then an XML ad), then Home. */
	static HomeActivity startToHome() {
		// The launcher intent starts the first splash; after 1700 ms it has handed over to
		// SplashPubActivity, which AppDriver.next picks up from the started intent.
		Activity splash = AppDriver.open(AppDriver.launcherIntent());
		AppDriver.advance(1700);
		SplashPubActivity pub = AppDriver.next(splash);
		// The image ad is written into the WebView as HTML data, so it is checked through the last
		// loadData call rather than a loaded URL.
		assertTrue(lastWebData(pub, R.id.splash_pub).contains("img/splash-1.png"));
		// Each ad stays for 3000 ms; after the first, the XML ad takes its place in the same
		// WebView.
		AppDriver.advance(3000);
		assertTrue(lastWebData(pub, R.id.splash_pub).contains("img/splash-2.png"));
		// Nothing may be started while the second ad is up, so the splash cannot jump to Home
		// before the ad's time is over.
		assertNull(shadowOf(pub).getNextStartedActivity());
		AppDriver.advance(3000);
		HomeActivity home = AppDriver.next(pub);
		// The ad screen must finish itself when it opens Home, leaving it off the back stack.
		assertTrue(pub.isFinishing());
		return home;
	}

	/**
	 * Returns the HTML most recently passed to loadData on the WebView with the given id.
	 */
	private static String lastWebData(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadData().data;
	}

	@Test
	public void startShowsAdsThenHomeWithNewsEventAndLive() throws Exception {
		HomeActivity home = startToHome();
		// Home start must leave the parsed version configuration stored statically.
		assertNotNull(AppSettings.VERSIONS_CONF);

		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_list);
		// The news Bundle is Home's private mNoticias field: indexes holds the day keys, one
		// expandable group per day.
		Bundle news = newsAdapterBundle(home);
		ArrayList<String> days = news.getStringArrayList("indexes");
		assertTrue(days.size() > 1);
		// Newest day first, checked by string comparison of the first two keys.
		assertTrue(days.get(0).compareTo(days.get(1)) > 0);
		// Every day group starts expanded.
		for (int i = 0; i < days.size(); i++)
			assertTrue(list.isGroupExpanded(i));
		// The banner is loaded as a URL, unlike the splash ads, which are loaded as data.
		assertEquals("http://m.app.portal.example/img/banner.png",
				shadowOf((WebView) home.findViewById(R.id.pub_home)).getLastLoadedUrl());

		// After 10000 ms the first live poll has answered and the live header has been added above
		// the list.
		AppDriver.advance(10000);
		View live = home.findViewById(R.id.header_minuto);
		assertNotNull(live);
		assertEquals("MMA Fight Night São Paulo", ((TextView) live.findViewById(R.id.minuto_text)).getText().toString());
		// Counting live requests before and after another 10000 ms shows that the poll repeats
		// instead of running once.
		int hits = AppDriver.standInRequests("minuto-a-minuto").size();
		AppDriver.advance(10000);
		assertTrue(AppDriver.standInRequests("minuto-a-minuto").size() > hits);

		// Home sends its own tracking request and records an analytics page view named mma/Home.
		assertFalse(AppDriver.standInRequests("track=home").isEmpty());
		assertTrue(GoogleAnalyticsTracker.getInstance().pageViews.contains("mma/Home"));

		// Reuses the live feed body with its status changed from going_on to encerrado and hands
		// the parsed result straight to Home's success callback.
		String ended = AppDriver.fetch("http://m.app.portal.example/aplicativo/portal/placar/ufc/minuto-a-minuto/")
				.replace("going_on", "encerrado");
		home.onRequestFinishedSuccess(DataService.WORKER_TYPE.GET_LIVE,
				new GetLiveWorker(home).parseJson(new JSONObject(ended), new Bundle()));
		// An ended event removes the live header and shows the next-match info in its place.
		assertNull(home.findViewById(R.id.header_minuto));
		assertNotNull(home.findViewById(R.id.infos_nextmatch));
	}

	@Test
	public void pausingWhileAnXmlAdLoadsShowsEachAdOnceThenHome() {
		// Builds the ad activity without the launcher splash; after the first services run and
		// 3000 ms the XML ad is due, and the pause and resume happen at that point.
		org.robolectric.android.controller.ActivityController<SplashPubActivity> c = org.robolectric.Robolectric
				.buildActivity(SplashPubActivity.class).setup();
		AppDriver.services();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
		c.pause().resume();
		// Running services after resume delivers the XML ad; it must appear once, and the
		// following 3000 ms must lead straight to Home rather than to a repeated ad.
		AppDriver.services();
		assertTrue(lastWebData(c.get(), R.id.splash_pub).contains("img/splash-2.png"));
		AppDriver.advance(3000);
		assertEquals(HomeActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clickOnTheXmlAdSendsItsClickUrl() {
		Activity splash = AppDriver.open(AppDriver.launcherIntent());
		AppDriver.advance(1700);
		SplashPubActivity pub = AppDriver.next(splash);
		// A click on the first, image ad starts no service.
		pub.findViewById(R.id.splash_pub).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		// Counts click requests for the XML ad before it is shown, so the later check measures
		// exactly one new request.
		int clicks = AppDriver.standInRequests("/anuncio/splash-2").size();
		AppDriver.advance(3000);
		// After 3000 ms the XML ad is up; one click followed by a services run must add exactly
		// one request to its click address.
		pub.findViewById(R.id.splash_pub).performClick();
		AppDriver.services();
		assertEquals(clicks + 1, AppDriver.standInRequests("/anuncio/splash-2").size());
	}

	/**
	 * Returns Home's private mNoticias Bundle through AppDriver.field; its keys are indexes,
	 * result (the flat list of items) and one list per day key.
	 */
	private static Bundle newsAdapterBundle(HomeActivity home) {
		return AppDriver.field(home, "mNoticias");
	}

	@Test
	public void homeClicksOpenNewsCalendarAndLive() {
		// Opens Home directly from an explicit intent, skipping the splash and the ads.
		HomeActivity home = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_list);
		// Group 0, child 0 is the first news item, so the detail receives index 0 in current_idx.
		assertTrue(home.onChildClick(list, null, 0, 0, 0));
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(NoticiaActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(0, news.getIntExtra("current_idx", -1));

		home.findViewById(R.id.match_icon).performClick();
		assertEquals(CalendarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The live header exists only after the first poll, so time must pass before it can be
		// clicked.
		AppDriver.advance(10000);
		home.findViewById(R.id.header_minuto).performClick();
		assertEquals(LiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrollingToTheEndLoadsMoreUntilTheFeedEnds() {
		HomeActivity home = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ExpandableListViewWithLoader list = (ExpandableListViewWithLoader) home.findViewById(R.id.home_list);
		// The first page of the feed holds 25 items.
		assertEquals(25, newsAdapterBundle(home).getParcelableArrayList("result").size());
		int before = AppDriver.standInRequests("ultimas-noticias").size();
		// Reporting the last row as visible (first 0, visible and total both equal to the count)
		// makes the loader fetch more.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		AppDriver.services();
		// The follow-up request must carry tamanho=50, and its reply brings the list to 30 items,
		// fewer than asked for.
		assertTrue(AppDriver.standInRequests("ultimas-noticias").get(before).contains("tamanho=50"));
		assertEquals(30, newsAdapterBundle(home).getParcelableArrayList("result").size());
		// A second scroll to the end after that short reply must send no new request, so the count
		// has grown by only one.
		list.onScroll(list, 0, list.getCount(), list.getCount());
		AppDriver.services();
		assertEquals(before + 1, AppDriver.standInRequests("ultimas-noticias").size());
	}

	@Test
	public void menuOpensWithMenuKeyAndHomeAndItsItemsOpenScreens() {
		HomeActivity home = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		SlidingMenu menu = home.getSlidingMenu();
		assertFalse(menu.isMenuShowing());
		// The menu key, handled in onKeyUp, opens the sliding menu.
		home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isMenuShowing());
		// The action bar home item closes it again.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertFalse(menu.isMenuShowing());

		ExpandableListView items = (ExpandableListView) home.findViewById(R.id.rbm_listview);
		// Seven menu groups; the first is Início and is drawn with the checked ribbon state
		// because Home is the open screen, while the second is not.
		assertEquals(7, items.getExpandableListAdapter().getGroupCount());
		View first = items.getExpandableListAdapter().getGroupView(0, false, null, items);
		assertEquals("Início", ((TextView) first.findViewById(R.id.rbm_item_text)).getText().toString());
		assertTrue(first.getDrawableState().length > 0
				&& contains(first.getDrawableState(), R.attr.ribbon_state_checked));
		View second = items.getExpandableListAdapter().getGroupView(1, false, null, items);
		assertFalse(contains(second.getDrawableState(), R.attr.ribbon_state_checked));

		// Group 1 opens the news list with FLAG_ACTIVITY_CLEAR_TOP set, which makes Android finish
		// the screens above an existing instance instead of stacking a new one.
		items.performItemClick(second, 1, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NoticiasListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/**
	 * Linear search of a drawable state array; returns false for an empty array.
	 */
	private static boolean contains(int[] states, int state) {
		for (int s : states)
			if (s == state)
				return true;
		return false;
	}

	@Test
	public void offlineShowsThePopupAndHidesTheBanner() {
		// Both wifi and mobile are set to DISCONNECTED before Home is built, so its connectivity
		// check finds no network at start.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		org.robolectric.android.controller.ActivityController<HomeActivity> c = org.robolectric.Robolectric
				.buildActivity(HomeActivity.class).setup();
		AppDriver.idle();
		// The offline popup is the latest PopupWindow the application shadow recorded; while
		// offline the Home banner is also set to GONE.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertEquals(View.GONE, c.get().findViewById(R.id.pub_home).getVisibility());

		// Pausing dismisses the popup, and resuming builds a new instance, so the check is for a
		// different popup that is showing.
		c.pause();
		assertFalse(popup.isShowing());
		c.resume();
		AppDriver.idle();
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(again != popup && again.isShowing());

		// With wifi connected again, a pause and resume leave the second popup dismissed and do
		// not raise another one.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		c.pause().resume();
		assertFalse(again.isShowing());
	}

	@Test
	public void aFailedAdRequestOpensHomeAtOnce() {
		// With AppDriver.standInOffline(3) set, the ad request fails and SplashPubActivity starts
		// Home at once, with no time advanced.
		AppDriver.standInOffline(3);
		SplashPubActivity pub = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SplashPubActivity.class));
		Intent next = shadowOf(pub).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Resets the setting so that later tests get replies again.
		AppDriver.standInOffline(0);
	}

	/**
	 * Parses a pub configuration with the given versions object through GetPubConfWorker, stores
	 * its result in AppSettings.VERSIONS_CONF and opens Home, which then shows the matching
	 * version dialog.
	 */
	private static HomeActivity homeWithConf(String versions) throws Exception {
		Bundle b = new GetPubConfWorker(RuntimeEnvironment.getApplication()).parseJson(
				new JSONObject("{timeout:{splash_banner:3},versions:" + versions + "}"), new Bundle());
		AppSettings.VERSIONS_CONF = b.getParcelable("result");
		return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/**
	 * Returns the most recent AlertDialog and asserts that it is showing.
	 */
	private static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * A remote block that is present but disabled, so the version checks after it still run.
	 */
	private static final String OK_BLOCK = "remote_block:{title:'B',description:'b',enabled:false}";

	@Test
	public void appStatusShowsBlockedRequiredAndOptionalDialogs() throws Exception {
		// An enabled block shows the block dialog, and cancelling it finishes Home.
		HomeActivity home = homeWithConf("{remote_block:{title:'Bloqueado',description:'b',enabled:true},"
				+ "required_version:{version:'1.0'},last_update:{version:'1.0'}}");
		AlertDialog blocked = dialog();
		assertEquals("Bloqueado", shadowOf(blocked).getTitle().toString());
		blocked.cancel();
		AppDriver.idle();
		assertTrue(home.isFinishing());

		// Required version 1.1 is above the running version (1.0 is not, as the other cases show),
		// so a dialog appears that cannot be cancelled and has its negative button hidden.
		homeWithConf("{" + OK_BLOCK + ",required_version:{version:'1.1',title:'Obrigatória',"
				+ "description:'d',url:'http://m.app.portal.example/download'},last_update:{version:'1.0'}}");
		AlertDialog required = dialog();
		assertEquals("Obrigatória", shadowOf(required).getTitle().toString());
		assertFalse(shadowOf(required).isCancelable());
		assertEquals(View.GONE, required.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// Required 1.0 is met but last_update 2.0 is newer, so an optional dialog appears; its
		// negative button postpones it by repeat seconds, making timeToRepeatUpdate now in seconds
		// plus 3600, within 5.
		homeWithConf("{" + OK_BLOCK + ",required_version:{version:'1.0'},"
				+ "last_update:{version:'2.0',title:'Nova',description:'d',url:'http://x',repeat:3600}}");
		AlertDialog optional = dialog();
		assertEquals("Nova", shadowOf(optional).getTitle().toString());
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertEquals(System.currentTimeMillis() / 1000 + 3600, AppSettings.timeToRepeatUpdate, 5);
	}

	@Test
	@Config(qualifiers = "large")
	public void aLargeScreenOpensTheTabletHome() {
		// The large qualifier makes is_tablet true, so IntentActionHelper picks the tablet
		// HomeActivity, whose page view is named mma.tablet/Home.
		Intent intent = IntentActionHelper.getHomeActionIntent(RuntimeEnvironment.getApplication());
		assertEquals(br.com.obnelia.mma.tablet.HomeActivity.class.getName(), intent.getComponent().getClassName());
		HomeActivity home = AppDriver.open(intent);
		assertTrue(home.getResources().getBoolean(R.bool.is_tablet));
		assertTrue(GoogleAnalyticsTracker.getInstance().pageViews.contains("mma.tablet/Home"));
	}

	@Test
	public void versionComparisonIsNumericPartByPart() {
		// compareAppVersion(a, b) is true only when b is newer. Parts are compared as integers
		// from the left, so 1.9 is older than 1.10. When all shared parts are equal the result is
		// false even if b has more parts, as with 1.2 against 1.2.5.
		assertTrue(AppVersionConf.compareAppVersion("1.2.3", "1.3"));
		assertTrue(AppVersionConf.compareAppVersion("1.9", "1.10"));
		assertFalse(AppVersionConf.compareAppVersion("1.2", "1.2"));
		assertFalse(AppVersionConf.compareAppVersion("2.0", "1.9.9"));
		assertFalse(AppVersionConf.compareAppVersion("1.2", "1.2.5"));
	}

	@Test
	public void xmlAdKeepsTheLastBannersSourceAndClick() {
		Bundle b = new Bundle();
		b.putString("url", "http://m.app.portal.example/ad");
		// With two banners the last one wins for both result and url, and the src and clickTag tag
		// names match whatever their case.
		Bundle r = new GetPubXmlWorker(RuntimeEnvironment.getApplication()).parseJson(
				"<ads><banner><src>http://a/1.png</src><clickTag>http://a/c1</clickTag></banner>"
						+ "<banner><SRC>http://a/2.png</SRC><clicktag>http://a/c2</clicktag></banner></ads>", b);
		assertEquals("http://a/2.png", r.getString("result"));
		assertEquals("http://a/c2", r.getString("url"));

		// An escaped &amp; inside src comes back as a plain &.
		r = new GetPubXmlWorker(RuntimeEnvironment.getApplication()).parseJson(
				"<ads><banner><src>http://a/1.png?w=1&amp;h=2</src><clickTag>http://a/c1</clickTag></banner></ads>", b);
		assertEquals("http://a/1.png?w=1&h=2", r.getString("result"));
	}
}
