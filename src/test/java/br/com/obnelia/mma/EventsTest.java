/*
 * Drives the calendar, fighters, live and credits screens through AppDriver, checking what each
 * screen shows, which tracking requests the server logged, and how the event feed is parsed.
 * Screens open either from the home sliding menu or by intent, and AppDriver.services runs their
 * worker requests before anything is asserted, so each check sees loaded data.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import br.com.obnelia.mma.bo.Evento;
import br.com.obnelia.mma.bo.Live;
import br.com.obnelia.mma.bo.Lutador;
import br.com.obnelia.mma.bo.Match;
import br.com.obnelia.mma.data.workers.GetFightersWorker;
import br.com.obnelia.mma.phone.CalendarActivity;
import br.com.obnelia.mma.phone.CreditsActivity;
import br.com.obnelia.mma.phone.FightersActivity;
import br.com.obnelia.mma.phone.HomeActivity;
import br.com.obnelia.mma.phone.LiveActivity;

import com.galvimex.utils.HorizontalScrollViewWithScrollListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Calendar, fighters, live event and credits. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Opening through AppDriver also runs the home screen's requests, so the menu is ready to tap.
	 */
	private static HomeActivity home() {
		return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/**
	 * Reads CalendarActivity's private list of parsed events.
	 */
	private static ArrayList<Evento> events(CalendarActivity calendar) {
		return AppDriver.field(calendar, "mEvents");
	}

	@Test
	public void calendarShowsEventsWithTheirFightsMarksWinnersAndGoesToTheNextEvent() {
		// Menu position 5 opens the calendar.
		CalendarActivity calendar = AppDriver.menu(home(), 5);
		ExpandableListView list = (ExpandableListView) calendar.findViewById(R.id.calendar_list);
		ArrayList<Evento> events = events(calendar);
		assertEquals(4, events.size());
		View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals(events.get(0).name, ((TextView) header.findViewById(R.id.name)).getText().toString());
		assertTrue(list.isGroupExpanded(0));

		// The last event flagged isNext is the one the list must have scrolled to; e.g. only event
		// 1 flagged gives group 1 as the selection.
		int next = -1;
		for (int i = 0; i < events.size(); i++)
			if (events.get(i).isNext)
				next = i;
		assertEquals(next, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
		Match main = events.get(next).matches.get(0);
		// Opening the calendar tracks the next event's main fight by its first fighter's lowercase
		// last name.
		assertFalse(AppDriver.standInRequests("track=calendario&disputa=" + main.lutadores.get(0).lastname.toLowerCase()).isEmpty());

		// Starts at 0, or 1 when event 0 is the next one, then takes the last event whose second
		// fight already has a winner.
		int past = events.get(0).isNext ? 1 : 0;
		for (Evento e : events)
			if (e.matches.get(1).lutadores.get(0).isWinner || e.matches.get(1).lutadores.get(1).isWinner)
				past = events.indexOf(e);
		// Child 0 of a group carries the match header; child 1 is the row for matches.get(1).
		View first = list.getExpandableListAdapter().getChildView(past, 0, false, null, list);
		assertNotNull(first.findViewById(R.id.match_header_layout));
		View second = list.getExpandableListAdapter().getChildView(past, 1, false, null, list);
		Match fight = events.get(past).matches.get(1);
		int winner = fight.lutadores.get(0).isWinner ? R.id.lay_left : R.id.lay_right;
		int loser = winner == R.id.lay_left ? R.id.lay_right : R.id.lay_left;
		// The winner's side gets colour 0xFFC62828 and the loser's side colour 0.
		assertEquals(0xFFC62828, ((ColorDrawable) second.findViewById(winner).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) second.findViewById(loser).getBackground()).getColor());
		assertEquals("http://m.app.portal.example/img/banner.png",
				shadowOf((WebView) calendar.findViewById(R.id.pub_calendar)).getLastLoadedUrl());

		// Tapping the right side opens FightersActivity with that fighter, lutadores index 1, as
		// "fighter_to_show".
		second.findViewById(R.id.lay_right).performClick();
		Intent fighter = shadowOf(calendar).getNextStartedActivity();
		assertEquals(FightersActivity.class.getName(), fighter.getComponent().getClassName());
		Lutador chosen = fighter.getParcelableExtra("fighter_to_show");
		assertEquals(fight.lutadores.get(1).lastname, chosen.lastname);
	}

	/**
	 * Builds the intent the calendar would send, taking the fighter from a freshly opened
	 * calendar's parsed events.
	 */
	private static Intent fighterIntent(int event, int match, int side) {
		CalendarActivity calendar = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class));
		Lutador lutador = events(calendar).get(event).matches.get(match).lutadores.get(side);
		Bundle b = new Bundle();
		b.putParcelable("fighter_to_show", lutador);
		return new Intent(RuntimeEnvironment.getApplication(), FightersActivity.class).putExtras(b);
	}

	@Test
	public void fightersGalleryPreselectsTheFighterAndSnapsWhereTheScrollStops() {
		Intent intent = fighterIntent(2, 1, 1);
		Lutador wanted = intent.getParcelableExtra("fighter_to_show");
		FightersActivity fighters = AppDriver.open(intent);
		// Lets the main thread's posted work, such as preselecting the fighter, run before
		// checking the header.
		AppDriver.advance(100);
		assertEquals(wanted.name + " " + wanted.lastname, text(fighters, R.id.header_name));
		assertEquals(wanted.weight, text(fighters, R.id.weight));
		assertEquals(wanted.specialskills, text(fighters, R.id.especialidad));
		assertFalse(AppDriver.standInRequests("track=lutadores-interna&lutador=" + wanted.lastname.toLowerCase()).isEmpty());

		LinearLayout gallery = (LinearLayout) fighters.findViewById(R.id.composition);
		assertTrue(gallery.getChildCount() > 3);
		View third = gallery.getChildAt(3);
		assertTrue(third.getLeft() > 0);
		int canvas = fighters.findViewById(R.id.display_canvas).getLeft();
		HorizontalScrollViewWithScrollListener scroll = (HorizontalScrollViewWithScrollListener) fighters
				.findViewById(R.id.fighters_gallery);
		int width = third.getWidth();
		// Reports a stop a third of the way into the fourth gallery child; e.g. left 600, canvas
		// 0, width 300 stops at 700, and the screen must snap back to 600 and show that fighter.
		fighters.onScrollStopped(third.getLeft() - canvas + width / 3, 0, 0, 0);
		AppDriver.services();
		String shown = text(fighters, R.id.header_name);
		// The gallery child's id is used as its index into mLutadores.
		assertTrue(shown, shown.endsWith(lutadorAt(fighters, third.getId()).lastname));
		assertEquals(third.getLeft() - canvas, scroll.getScrollX());

		assertFalse(text(fighters, R.id.titulos).isEmpty());
		int untitled = 0;
		// The feed must hold a fighter with no titles, or this loop runs past the list and throws.
		while (!lutadorAt(fighters, untitled).titles.isEmpty())
			untitled++;
		// The test takes gallery child untitled + 1 as that fighter's view.
		gallery.getChildAt(untitled + 1).performClick();
		assertEquals("", text(fighters, R.id.titulos));
	}

	private static Lutador lutadorAt(FightersActivity fighters, int i) {
		return AppDriver.<ArrayList<Lutador>>field(fighters, "mLutadores").get(i);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void liveShowsMinuteFightersAndEventsAtOnceRefreshesAndShares() {
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
		AppDriver.services();
		LiveActivity live = c.get();
		// The switcher shows its second child once the data has arrived.
		assertEquals(1, ((ViewSwitcher) live.findViewById(R.id.viewSwitcher)).getDisplayedChild());
		assertEquals(View.GONE, live.findViewById(R.id.no_results).getVisibility());
		assertEquals("MMA Fight Night São Paulo", text(live, R.id.minuto_text));
		ListView list = (ListView) live.findViewById(R.id.live_list);
		// Five feed rows plus the list's header rows.
		assertEquals(5 + list.getHeaderViewsCount(), list.getAdapter().getCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("22h00", ((TextView) row.findViewById(R.id.minuto_event)).getText().toString());
		assertFalse(AppDriver.standInRequests("track=minuto-a-minuto").isEmpty());

		// Ten seconds later the screen has fetched the data exactly once more.
		int hits = AppDriver.standInRequests("minuto-a-minuto/").size();
		AppDriver.advance(10000);
		assertEquals(hits + 1, AppDriver.standInRequests("minuto-a-minuto/").size());
		// Refreshes fetch the data but send no further tracking request.
		int tracks = AppDriver.standInRequests("track=minuto-a-minuto").size();
		AppDriver.advance(10000);
		assertEquals(tracks, AppDriver.standInRequests("track=minuto-a-minuto").size());

		shadowOf(live).clickMenuItem(R.id.menu_share);
		// Share goes through a chooser; the real share intent is its EXTRA_INTENT.
		Intent share = shadowOf(live).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Acompanhe este evento de MMA:\nhttp://m.app.portal.example/ao-vivo/fight-night-sp",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void liveWithoutDataShowsNoResults() {
		// The server drops connections for 5 s so every request fails; finally sets this back to 0
		// so later tests are not affected.
		AppDriver.standInOffline(5);
		try {
			LiveActivity live = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class));
			assertEquals(View.VISIBLE, live.findViewById(R.id.no_results).getVisibility());
			shadowOf(live).clickMenuItem(R.id.menu_share);
			// With no data loaded, share starts no activity.
			assertNull(shadowOf(live).getNextStartedActivity());
		} finally {
			AppDriver.standInOffline(0);
		}
	}

	@Test
	public void creditsShowAndTrack() {
		// Menu position 6 opens the credits.
		CreditsActivity credits = AppDriver.menu(home(), 6);
		assertTrue(AppDriver.visibleTexts(credits).toString().contains("Notícias, vídeos, fotos"));
		assertFalse(AppDriver.standInRequests("track=creditos-home").isEmpty());
	}

	@Test
	public void eventsFightsAndFightersAreParsedFromTheCalendarFeed() throws Exception {
		// The bare 3 in "lutas" is not a fight object and yields no match, so only one match
		// remains; the date keeps its seconds value and a missing "vencedor" reads as false.
		Evento e = new Evento(new JSONObject("{titulo:'E',cidade:'Rio',data:1797206400,proximo:true,lutas:["
				+ "{horario:'22:00',categoria:'Peso-leve',lutadores:[{nome:'A',sobrenome:'B',vencedor:true},{nome:'C',sobrenome:'D'}]},"
				+ "3]}"));
		assertTrue(e.isNext);
		assertEquals(1797206400L, e.date);
		assertEquals(1, e.matches.size());
		Match m = e.matches.get(0);
		assertEquals("22:00", m.horario);
		assertTrue(m.lutadores.get(0).isWinner);
		assertFalse(m.lutadores.get(1).isWinner);
		Live live = new Live(new JSONObject("{titulo:'T',status:'going_on',lutadores:[{nome:'A'},{nome:'B'}]}"));
		assertEquals(2, live.lutadores.size());

		// The first event has no fights and the first fight has no fighters, so only the one
		// listed fighter ends up under "result".
		Bundle fighters = new GetFightersWorker(RuntimeEnvironment.getApplication()).parseJson(new JSONObject(
				"{eventos:[{titulo:'A anunciar'},{titulo:'E',lutas:[{horario:'21:00','index-field':['nome']},"
						+ "{lutadores:[{nome:'A',sobrenome:'B'}]}]}]}"), new Bundle());
		assertEquals(1, fighters.getParcelableArrayList("result").size());
	}
}
