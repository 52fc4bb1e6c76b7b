/*
 * Checks the news and blog screens: the news list opened from Home's menu with its banner and
 * click handling, the NoticiaActivity pager and its share, the full-screen video path of a
 * WebChromeClient, the blog list, the empty-feed row and the tracking URL built by
 * GetTrackUrlWorker. Lists are read through private feed Bundles: indexes holds the day keys, each
 * key holds that day's items, and result holds the flat list the detail pager pages through.
 * Tracking checks inspect the requests AppDriver has recorded after services run.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.obnelia.mma.abstracts.ExpandableListViewWithLoader;
import br.com.obnelia.mma.bo.Noticia;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.data.workers.GetTrackUrlWorker;
import br.com.obnelia.mma.fragments.NoticiaDetailFragment;
import br.com.obnelia.mma.phone.BlogListActivity;
import br.com.obnelia.mma.phone.HomeActivity;
import br.com.obnelia.mma.phone.NoticiaActivity;
import br.com.obnelia.mma.phone.NoticiasListActivity;

import com.galvimex.asyncimageview.AsyncImageView;
import com.foxykeep.datadroid.service.WorkerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** News and blog: lists, the detail pager, its video and share, tracking and custom URLs. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static HomeActivity home() {
		return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/**
	 * Reads an activity's private feed Bundle by field name through AppDriver.field.
	 */
	private static Bundle feed(android.app.Activity activity, String field) {
		return AppDriver.field(activity, field);
	}

	@Test
	public void newsListShowsDaysNewestFirstWithPicturesBannerAndTracking() {
		NoticiasListActivity news = AppDriver.menu(home(), 1);
		ExpandableListView list = (ExpandableListView) news.findViewById(R.id.noticias_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		ArrayList<String> days = feed(news, "mNoticias").getStringArrayList("indexes");
		// Day keys are numeric strings; compared as longs, the newest day comes first.
		assertTrue(Long.parseLong(days.get(0)) > Long.parseLong(days.get(1)));
		View row = adapter.getChildView(0, 0, false, null, list);
		AppDriver.settle(1000);
		// Binding again with the same row as convertView must keep the image it has already
		// loaded.
		adapter.getChildView(0, 0, false, row, list);
		assertTrue(((AsyncImageView) row.findViewById(R.id.news_img)).isLoaded());
		WebView banner = (WebView) news.findViewById(R.id.pub_noticias);
		assertEquals("http://m.app.portal.example/img/banner.png", shadowOf(banner).getLastLoadedUrl());
		// A down, move and up at one point count as a tap on the banner and open its click address
		// once; the null check that follows proves no second intent was started.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		assertEquals("http://m.app.portal.example/anuncio/banner", shadowOf(news).getNextStartedActivity().getDataString());
		assertNull(shadowOf(news).getNextStartedActivity());
		// A link the banner WebView tries to follow is intercepted and rendered as an img tag in
		// HTML data instead.
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://a/link.png"));
		assertTrue(shadowOf(banner).getLastLoadData().data.contains("<img src='http://a/link.png'/>"));
		assertFalse(AppDriver.standInRequests("track=noticias-home").isEmpty());
	}

	@Test
	public void detailOpensOnTheTappedItemSwipesInListOrderTracksAndShares() {
		NoticiasListActivity list = AppDriver.menu(home(), 1);
		Bundle feed = feed(list, "mNoticias");
		// Day index 1, item 1 is tapped; the pager must open at that item's position in the flat
		// result list and show the very same object.
		String day = feed.getStringArrayList("indexes").get(1);
		Noticia tapped = (Noticia) feed.getParcelableArrayList(day).get(1);
		list.onChildClick(null, null, 1, 1, 0);
		NoticiaActivity detail = AppDriver.next(list);
		assertEquals("Notícias", detail.getTitle().toString());

		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		int at = pager.getCurrentItem();
		List<Noticia> all = feed.getParcelableArrayList("result");
		assertSame(tapped, all.get(at));
		assertEquals(tapped.link_alter, shadowOf(currentWebView(detail)).getLastLoadedUrl());
		assertTrue(AppDriver.standInRequests("track=noticias-interna").get(0).contains("titulo="));

		// Swiping one page on shows item 2 of the same day, so the pager follows the list order.
		pager.setCurrentItem(at + 1, false);
		AppDriver.idle();
		AppDriver.services();
		Noticia following = (Noticia) feed.getParcelableArrayList(day).get(2);
		assertEquals(following.link_alter, shadowOf(currentWebView(detail)).getLastLoadedUrl());

		// Share builds an ACTION_CHOOSER whose EXTRA_INTENT carries the link_self of the page now
		// showing.
		shadowOf(detail).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Leia esta notícia de MMA:\n" + following.link_self, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Returns the webview of the page whose left edge lines up with the pager's scroll offset,
	 * skipping decor views, and throws AssertionError when no page lines up. Example: with scrollX
	 * 480 and pages at 0, 480 and 960, the page at 480 is current.
	 */
	private static WebView currentWebView(NoticiaActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) page.getLayoutParams();
			if (!lp.isDecor && page.getLeft() - pager.getScrollX() == 0)
				return (WebView) page.findViewById(R.id.webview);
		}
		throw new AssertionError("no current page");
	}

	@Test
	public void aVideoInThePagePlaysFullScreenAndComesBack() {
		// A fragment with empty arguments is added without a view, only to own the
		// CustomWebChromeClient and the completion callback.
		NoticiaDetailFragment fragment = new NoticiaDetailFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		NoticiaActivity detail = openDetail();
		detail.getSupportFragmentManager().beginTransaction().add(fragment, "video").commit();
		detail.getSupportFragmentManager().executePendingTransactions();
		NoticiaDetailFragment.CustomWebChromeClient chrome = fragment.new CustomWebChromeClient();
		FrameLayout frame = new FrameLayout(detail);
		VideoView video = new VideoView(detail);
		video.setFocusable(true);
		frame.addView(video);
		((ViewGroup) detail.findViewById(android.R.id.content)).addView(frame);
		video.requestFocus();
		// onShowCustomView moves the focused VideoView out of its frame into the activity content
		// view, and the fragment's onCompletion then removes it, leaving it with no parent.
		chrome.onShowCustomView(frame, null);
		assertSame(detail.findViewById(android.R.id.content), video.getParent());
		fragment.onCompletion(null);
		assertEquals(null, video.getParent());
	}

	/**
	 * Opens the detail for Home's first news item.
	 */
	private static NoticiaActivity openDetail() {
		HomeActivity home = home();
		home.onChildClick(null, null, 0, 0, 0);
		return AppDriver.next(home);
	}

	@Test
	public void blogListHasNoPicturesAndOpensTheBlogDetail() {
		// Menu position 4 opens the blog list, which sends the blogs-na-grade-mma tracking
		// request.
		BlogListActivity blog = AppDriver.menu(home(), 4);
		assertFalse(AppDriver.standInRequests("track=blogs-na-grade-mma").isEmpty());
		ExpandableListView list = (ExpandableListView) blog.findViewById(R.id.noticias_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// Blog rows hide the image view.
		assertEquals(View.GONE, row.findViewById(R.id.news_img).getVisibility());
		blog.onChildClick(list, row, 0, 0, 0);
		NoticiaActivity detail = AppDriver.next(blog);
		assertEquals("Blog", detail.getTitle().toString());
		assertTrue(shadowOf(currentWebView(detail)).getLastLoadedUrl().contains("/blog/b1.html"));
		((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
		AppDriver.services();
		assertFalse(AppDriver.standInRequests("track=blogs-na-grade-mma-interna").isEmpty());
	}

	@Test
	public void aFailedOrEmptyFeedEndsLoadingWithTheNoResultsRow() {
		// With standInOffline(10) the feed request fails; finally resets it so later tests get
		// replies even when an assertion here fails.
		AppDriver.standInOffline(10);
		try {
			NoticiasListActivity news = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NoticiasListActivity.class));
			ExpandableListViewWithLoader list = (ExpandableListViewWithLoader) news.findViewById(R.id.noticias_list);
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			// A failed feed leaves a single group, the Nenhum resultado row, which has no children
			// even when expanded.
			assertEquals(1, adapter.getGroupCount());
			TextView empty = (TextView) adapter.getGroupView(0, false, null, list);
			assertEquals("Nenhum resultado", empty.getText().toString());
			list.expandGroup(0);
			assertEquals(0, adapter.getChildrenCount(0));
		} finally {
			AppDriver.standInOffline(0);
		}
	}

	@Test
	public void trackingUrlIsCleanedFoldedAndLowerCased() {
		GetTrackUrlWorker worker = new GetTrackUrlWorker(RuntimeEnvironment.getApplication());
		AppDriver.device();
		Bundle b = new Bundle();
		b.putString("page_name", "Noticias-Interna");
		// Accents are folded, punctuation and the percent sign dropped, spaces encoded as %20 and
		// everything lower-cased: the title becomes acao%20em%20sao%20paulo%2050%20capa, placed
		// after track and before n.
		b.putString("titulo", "Ação em São Paulo: 50% \"Çapa\"!");
		b.putString("n", "3");
		String url = worker.getUrl(b);
		assertTrue(url, url.startsWith("http://m.app.example/aplicativo/app/mma/?plataforma=android&versao="));
		assertTrue(url, url.contains("&track=noticias-interna&titulo=acao%20em%20sao%20paulo%2050%20capa&n=3"));
		assertEquals(url.toLowerCase(), url);
		// cleanString does the same folding without URL encoding, so Álbum 50% gives album 50.
		assertEquals("album 50", worker.cleanString("Álbum 50%"));
	}

	@Test
	public void trackingFollowsTheRedirect() {
		AppDriver.device();
		Bundle b = new Bundle();
		b.putString("page_name", "redirecionado");
		Recorder recorder = new Recorder();
		// Sends GET_TRACK_URL through WorkerService with a listener that ignores the result; after
		// services run, a request to /mma/pixel with page redirecionado must have been recorded.
		WorkerService.request(RuntimeEnvironment.getApplication(), DataService.class,
				DataService.WORKER_TYPE.GET_TRACK_URL.ordinal(), b, false, recorder);
		AppDriver.services();
		assertFalse(AppDriver.standInRequests("/mma/pixel?de=app%20mma&pagina=redirecionado").isEmpty());
	}

	/**
	 * A listener with empty callbacks, needed only because WorkerService.request takes one.
	 */
	private static class Recorder implements WorkerService.RequestListener {
		public void onRequestFinishedSuccess(int workerType, Bundle data) {
		}

		public void onRequestFinishedError(int workerType, Bundle data) {
		}
	}
}
