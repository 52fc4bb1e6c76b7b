/*
 * Checks the video and photo screens reached from Home's sliding menu: the video list and player,
 * the album list and the photo pager, plus how the photo, video, album, news and blog workers
 * parse their JSON. Activities are opened through AppDriver, and checks on loaded data come after
 * AppDriver.services. The photos helpers pick an album in AlbumsListActivity and feed the intent
 * it started to an ActivityController, which the tests use to recreate the activity, save its
 * state or run it in landscape. Feed Bundles are read from private activity fields through
 * AppDriver.field.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.obnelia.mma.bo.Album;
import br.com.obnelia.mma.bo.Photo;
import br.com.obnelia.mma.bo.Video;
import br.com.obnelia.mma.data.workers.GetAlbumsWorker;
import br.com.obnelia.mma.data.workers.GetBlogWorker;
import br.com.obnelia.mma.data.workers.GetNoticiasWorker;
import br.com.obnelia.mma.data.workers.GetPhotosWorker;
import br.com.obnelia.mma.data.workers.GetVideosWorker;
import br.com.obnelia.mma.phone.AlbumsListActivity;
import br.com.obnelia.mma.phone.HomeActivity;
import br.com.obnelia.mma.phone.PhotoActivity;
import br.com.obnelia.mma.phone.VideoDetailActivity;
import br.com.obnelia.mma.phone.VideosListActivity;

import com.galvimex.asyncimageview.AsyncImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

/** Videos and photos: the lists, the video player, the album's photo pager. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Opens Home directly from an explicit intent, skipping the splash and the ads.
	 */
	private static HomeActivity home() {
		return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/**
	 * Shorthand for AppDriver.field, typed to Bundle because every field read here holds a feed
	 * Bundle.
	 */
	private static Bundle field(Object owner, String name) {
		return AppDriver.field(owner, name);
	}

	@Test
	public void videosListShowsPictureAndDurationAndOpensTheVideo() {
		// Menu position 3 opens the videos list, which sends its tracking request and loads the
		// banner URL.
		VideosListActivity videos = AppDriver.menu(home(), 3);
		assertFalse(AppDriver.standInRequests("track=videos-home").isEmpty());
		assertEquals("http://m.app.portal.example/img/banner.png",
				shadowOf((WebView) videos.findViewById(R.id.pub_videos)).getLastLoadedUrl());
		ExpandableListView list = (ExpandableListView) videos.findViewById(R.id.videos_list);
		// Builds the row for group 0, child 0 from the adapter without a convertView.
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		TextView duration = (TextView) row.findViewById(R.id.duration);
		assertEquals(View.VISIBLE, duration.getVisibility());
		Bundle feed = field(videos, "mVideos");
		// Takes the first video of the first day: indexes holds the day keys, and each key maps to
		// that day's list.
		Video first = (Video) feed.getParcelableArrayList(feed.getStringArrayList("indexes").get(0)).get(0);
		assertEquals(first.duration, duration.getText().toString());
		// Thumbnails load asynchronously, so AppDriver.settle(1000) gives the image time to arrive
		// before isLoaded is checked.
		AppDriver.settle(1000);
		assertTrue(((AsyncImageView) row.findViewById(R.id.news_img)).isLoaded());

		// Tapping the first row opens VideoDetailActivity with index 0 in current_idx.
		videos.onChildClick(list, row, 0, 0, 0);
		Intent open = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("current_idx", -1));
	}

	/**
	 * Opens the videos list directly, taps group 0, child 1 and returns the intent that was
	 * started; its all_videos extra holds the flat result list, in which that tap is item 1.
	 */
	private static Intent videoIntent() {
		VideosListActivity videos = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), VideosListActivity.class));
		videos.onChildClick(null, null, 0, 1, 0);
		return shadowOf(videos).getNextStartedActivity();
	}

	@Test
	public void videoPlaysItsStreamAfterLoadingKeepsItsPositionAndShares() {
		Intent intent = videoIntent();
		ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
		AppDriver.services();
		VideoDetailActivity detail = c.get();
		// The tapped video is item 1 of the result list inside the all_videos extra.
		Video video = (Video) intent.getBundleExtra("all_videos").getParcelableArrayList("result").get(1);
		assertEquals(video.title, ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals(video.author, ((TextView) detail.findViewById(R.id.author)).getText().toString());
		// The first detail tracking request carries a titulo parameter.
		assertTrue(AppDriver.standInRequests("track=videos-interna").get(0).contains("titulo="));

		VideoView player = (VideoView) detail.findViewById(R.id.video);
		ShadowVideoView shadow = shadowOf(player);
		assertEquals("http://m.app.example/videos/v2.mp4", shadow.getVideoURIString());
		// A loading dialog stays up until the player reports onPrepared; then it closes and
		// playback starts.
		AlertDialog loading = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadow.getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// The playback position goes into the saved state; a new controller set up from that
		// Bundle seeks back to 4200 ms once its own player is prepared.
		player.seekTo(4200);
		Bundle state = new Bundle();
		c.saveInstanceState(state);
		ActivityController<VideoDetailActivity> again = Robolectric.buildActivity(VideoDetailActivity.class, intent)
				.setup(state);
		AppDriver.services();
		VideoView restored = (VideoView) again.get().findViewById(R.id.video);
		shadowOf(restored).getOnPreparedListener().onPrepared(null);
		assertEquals(4200, restored.getCurrentPosition());

		// Share starts a chooser whose EXTRA_INTENT is a text intent ending with the video's
		// link_web.
		shadowOf(detail).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals("Compartilhar este vídeo", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Assista a este vídeo de MMA:\n" + video.link_web, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void albumsListShowsCoversAndOpensThePhotoPager() {
		// Menu position 2 opens the albums list, which sends the fotos-home tracking request.
		AlbumsListActivity albums = AppDriver.menu(home(), 2);
		assertFalse(AppDriver.standInRequests("track=fotos-home").isEmpty());
		ExpandableListView list = (ExpandableListView) albums.findViewById(R.id.album_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		AppDriver.settle(1000);
		assertTrue(((AsyncImageView) row.findViewById(R.id.news_img)).isLoaded());
		albums.onChildClick(list, row, 0, 0, 0);
		// The photos request path must end with the part of the album's link_alter from
		// /aplicativo on, so the host is not part of the comparison.
		PhotoActivity photos = AppDriver.next(albums);
		Album album = photos.getIntent().getParcelableExtra("album_item");
		assertTrue(AppDriver.standInRequests("/fotos/album/").get(0).endsWith(album.link_alter.substring(album.link_alter.indexOf("/aplicativo"))));
	}

	/**
	 * Opens the photo pager for the given album group without recreating it.
	 */
	private static ActivityController<PhotoActivity> photos(int album) {
		return photos(album, false);
	}

	/**
	 * Taps the first child of the given album group, builds PhotoActivity from the intent that was
	 * started and, when asked, recreates it before AppDriver.services delivers the photo reply.
	 */
	private static ActivityController<PhotoActivity> photos(int album, boolean rotatedBeforeTheReply) {
		AlbumsListActivity albums = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AlbumsListActivity.class));
		albums.onChildClick(null, null, album, 0, 0);
		ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class,
				shadowOf(albums).getNextStartedActivity()).setup();
		if (rotatedBeforeTheReply)
			c.recreate();
		AppDriver.services();
		return c;
	}

	@Test
	public void photosRequestedBeforeARotationStillShowAfterIt() {
		// The reply requested by the first instance must still fill the pager of the recreated
		// one.
		PhotoActivity photos = photos(1, true).get();
		assertTrue(((ViewPager) photos.findViewById(R.id.viewPager)).getAdapter().getCount() > 1);
	}

	@Test
	public void photoPagerShowsEachPhotoWithItsCaptionCountsTracksAndShares() {
		ActivityController<PhotoActivity> controller = photos(1);
		PhotoActivity photos = controller.get();
		Album album = photos.getIntent().getParcelableExtra("album_item");
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewPager);
		int total = pager.getAdapter().getCount();
		assertTrue(total > 1);
		// The page counter is 1-based: item 0 of total reads as 1 de total.
		assertEquals("1 de " + total, ((TextView) photos.findViewById(R.id.idx_page)).getText().toString());
		View page = pager.getChildAt(0);
		assertEquals(album.title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(album.image_author, ((TextView) page.findViewById(R.id.author)).getText().toString());
		// The first page's caption ends with na foto 1, and its title and author come from the
		// album.
		assertTrue(((TextView) page.findViewById(R.id.caption)).getText().toString().endsWith("na foto 1"));

		// Moving to item 1 without animation updates the counter to 2 de total and sends a
		// tracking request with n=2, the 1-based page number.
		pager.setCurrentItem(1, false);
		AppDriver.services();
		assertEquals("2 de " + total, ((TextView) photos.findViewById(R.id.idx_page)).getText().toString());
		assertFalse(AppDriver.standInRequests("track=fotos-interna").isEmpty());
		assertFalse(AppDriver.standInRequests("&n=2").isEmpty());

		shadowOf(photos).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Veja estas fotos de MMA:\n" + album.link_self, share.getStringExtra(Intent.EXTRA_TEXT));

		// The saved state keeps the 0-based index 1 and the whole photo list of total items.
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertEquals(1, state.getInt("current_idx"));
		assertEquals(total, state.getParcelableArrayList("result").size());
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeOnlyThePhotoShowsWithoutActionBar() {
		// In landscape the action bar is hidden and each page shows the image with an empty title.
		PhotoActivity photos = photos(0).get();
		assertFalse(photos.getSupportActionBar().isShowing());
		View page = ((ViewPager) photos.findViewById(R.id.viewPager)).getChildAt(0);
		assertEquals("", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertNotNull(page.findViewById(R.id.image));
	}

	@Test
	public void aFailedAlbumShowsNoResultsAndCloses() {
		// An album built from only a title and a link alternative; its photo request ends with a
		// Nenhum resultado dialog whose positive button finishes PhotoActivity.
		Album album = new Album(new JSONObjectBuilder().link("http://m.app.portal.example/aplicativo/portal/placar/ufc/fotos/album/zz/"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("album_item", album);
		PhotoActivity photos = AppDriver.open(intent);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Nenhum resultado", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void photosAreReadInOrderAndAnEntryWithoutImageEndsTheList() throws Exception {
		// Photos are read in array order and reading stops at the first entry without a photo
		// field. Here the third entry stops it, so the fourth is dropped even though it has a
		// photo: four entries give a list of two, and the second keeps its photo with no legend.
		Bundle b = new GetPhotosWorker(RuntimeEnvironment.getApplication()).parseJson(new JSONObject(
				"{album:{photos:[{photo:'http://a/1.png',legend:'um'},{photo:'http://a/2.png'},{legend:'x'},{photo:'http://a/4.png'}]}}"),
				new Bundle());
		ArrayList<Photo> photos = b.getParcelableArrayList("result");
		assertEquals(2, photos.size());
		assertEquals("um", photos.get(0).legend);
		assertEquals("http://a/2.png", photos.get(1).photo);
	}

	@Test
	public void feedsWithoutDaysGiveEmptyLists() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// A feeds object with no day keys and a body with no feeds at all both give an empty
		// result list from each of the four list workers.
		for (String json : new String[] { "{feeds:{}}", "{}" }) {
			assertTrue(new GetVideosWorker(c).parseJson(new JSONObject(json), new Bundle()).getParcelableArrayList("result").isEmpty());
			assertTrue(new GetAlbumsWorker(c).parseJson(new JSONObject(json), new Bundle()).getParcelableArrayList("result").isEmpty());
			assertTrue(new GetNoticiasWorker(c).parseJson(new JSONObject(json), new Bundle()).getParcelableArrayList("result").isEmpty());
			assertTrue(new GetBlogWorker(c).parseJson(new JSONObject(json), new Bundle()).getParcelableArrayList("result").isEmpty());
		}
	}

	/** An album whose photos live at the given address. */
	private static class JSONObjectBuilder {
		/**
		 * Builds title plus link.alternative, the shape the Album constructor is given here.
		 * JSONObject.put throws only for a null name or a non-finite number, so the checked
		 * exception is rethrown as an AssertionError.
		 */
		JSONObject link(String alternative) {
			try {
				return new JSONObject().put("title", "Álbum").put("link", new JSONObject().put("alternative", alternative));
			} catch (org.json.JSONException e) {
				throw new AssertionError(e);
			}
		}
	}
}
