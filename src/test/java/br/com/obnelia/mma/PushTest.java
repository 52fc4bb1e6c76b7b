/*
 * Exercises push alerts under Robolectric. Opening HomeActivity registers the device with GCM and
 * with the alerts server. A GCM intent fed straight to GCMBroadcastReceiver becomes a notification
 * whose content intent picks the screen to open. The register and unregister workers update both
 * the local alert tables and the server's per-device records. Server state is read back as JSON
 * through AppDriver.fetch, and local state by querying DatabaseProvider tables. All tests share
 * the application context and its notification manager, so push() compares counts before and after
 * rather than assuming an empty manager.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import br.com.obnelia.mma.phone.HomeActivity;

import com.galvimex.andpush.GCMPrefsHelper;
import com.galvimex.andpush.PushAlert;
import com.galvimex.andpush.data.AlertHelper;
import com.galvimex.andpush.data.RequestManagerHelper;
import com.galvimex.andpush.db.CacheHelper;
import com.galvimex.andpush.db.DatabaseProvider;
import com.galvimex.andpush.workers.RegisterAllMatchAlertGSM;
import com.galvimex.andpush.workers.RegisterAllTeamsAlertGSM;
import com.galvimex.andpush.workers.RegisterMatchAlertGSM;
import com.galvimex.andpush.workers.RegisterTeamAlertGSM;
import com.galvimex.andpush.workers.UnRegisterAllMatchAlertGSM;
import com.galvimex.andpush.workers.UnRegisterManualAlertsGSM;
import com.galvimex.andpush.workers.UnRegisterTeamAlertGSM;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push alerts: registration, a message's notification and screen, the alert workers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Fetches the alerts server's whole state as one JSON object; callers read its devices,
	 * matches and teams maps, each keyed by the device UUID.
	 */
	private static JSONObject standInAlerts() throws Exception {
		return new JSONObject(AppDriver.fetch("http://api.pushalerts.example/stub/alerts"));
	}

	@Test
	public void homeRegistersTheDeviceWithGcmAndThePushServer() throws Exception {
		AppDriver.open(new Intent(app(), HomeActivity.class));
		// Opening HomeActivity is what starts GCM registration, and the id is read right after, so
		// the test needs the launch to have stored it by then.
		String regId = GCMRegistrar.getRegistrationId(app());
		assertTrue(regId, regId.startsWith("APA91-"));
		String uuid = AlertHelper.getUUID(app());
		// Subscribing to the alerts server can finish after GCM registration, so this polls
		// needToRetryToSubscribe up to 100 times with AppDriver.settle(50) between checks,
		// stopping once the flag clears; the assertion below fails if it never does.
		for (int i = 0; i < 100 && GCMPrefsHelper.needToRetryToSubscribe(app()); i++)
			AppDriver.settle(50);
		assertFalse(GCMPrefsHelper.needToRetryToSubscribe(app()));
		// The server keeps each device under its UUID, with fields named after the posted form
		// parameters; the alert token must equal the GCM registration id.
		JSONObject device = standInAlerts().getJSONObject("devices").getJSONObject(uuid);
		assertEquals(regId, device.getString("data[alert_token]"));
		assertEquals("br.com.obnelia.mma", device.getString("data[Applis][u_key]"));
		assertEquals("35", device.getString("data[Devices][version]"));
		assertTrue(device.has("data[Devices][model]"));
	}

	/** Delivers a GCM message as the GCM receiver would and waits for its notification. */
	private static Notification push(String content) {
		// An intent with the GCM receive action is what the receiver expects; a null content sends
		// no extra at all, which is the empty case tested later.
		Intent message = new Intent(GCMRegistrar.ACTION_RECEIVE);
		if (content != null)
			message.putExtra("content", content);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow manager keeps every notification from earlier pushes in the same test, so a
		// new one is detected by the count changing and the last one in the list is taken.
		int before = shadowOf(nm).getAllNotifications().size();
		new GCMBroadcastReceiver().onReceive(app(), message);
		// After the receiver returns, AppDriver.services() is run, then the count is polled up to
		// 40 times with AppDriver.settle(50) between checks.
		AppDriver.services();
		for (int i = 0; i < 40 && shadowOf(nm).getAllNotifications().size() == before; i++)
			AppDriver.settle(50);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Returns null when no notification appeared within the polling, which is how the tests
		// assert that a push was ignored.
		return all.size() == before ? null : all.get(all.size() - 1);
	}

	@Test
	public void aMessageNotifiesAndOpensItsTextThenItsDetails() {
		// The alert sits inside an aps object; type msg with an xid is the case whose notification
		// opens NotificationActivity.
		Notification n = push("{\"aps\":{\"alert\":\"Começou a luta!\",\"type\":\"msg\",\"xid\":\"m2\"}}");
		assertNotNull(n);
		assertEquals("Começou a luta!", shadowOf(n).getContentText().toString());
		assertEquals("MMA", shadowOf(n).getContentTitle().toString());
		// getSavedIntent returns the intent the PendingIntent was built from, so the test can
		// check its target and then launch it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

		NotificationActivity screen = AppDriver.open(open);
		TextView text = (TextView) screen.findViewById(R.id.text);
		// The screen's text differs from the alert line, and a request under the notification path
		// must have been recorded, so the text comes from that server call rather than from the
		// push.
		assertEquals("Começou! A luta principal está no ar.", text.getText().toString());
		assertFalse(AppDriver.standInRequests("/alerteandroid/notification/br.com.obnelia.mma/").isEmpty());
	}

	@Test
	public void otherPushesOpenTheSplashAndAPushWithoutContentShowsNothing() {
		// A type other than msg sends the notification to SplashActivity instead.
		Notification n = push("{\"aps\":{\"alert\":\"Promoção\",\"type\":\"promo\"}}");
		assertEquals(SplashActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// A push with no content extra, or with JSON lacking aps, must post no notification, so
		// push() returns null for both.
		assertEquals(null, push(null));
		assertEquals(null, push("{\"alert\":\"sem aps\"}"));
	}

	@Test
	public void pushAlertIsReadFromTheApsObject() throws Exception {
		// PushAlert is given the inner aps object directly, written in the unquoted form that
		// org.json accepts.
		PushAlert alert = new PushAlert(new JSONObject("{alert:'A',sound:'gong',type:'MSG',xid:'m1'}"));
		assertEquals("A", alert.alert);
		assertEquals("gong", alert.sound);
		assertEquals("m1", alert.xid);
		// The service is built through Robolectric only to call getintentFromPushAlert; the intent
		// it returns carries the PushAlert under EXTRA_ALERT, and the cast back checks the alert
		// text came with it.
		Intent open = org.robolectric.Robolectric.buildService(GCMIntentService.class).create().get()
				.getintentFromPushAlert(app(), alert);
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("A", ((PushAlert) open.getParcelableExtra(NotificationActivity.EXTRA_ALERT)).alert);
	}

	/**
	 * Lists one alert table's id column ordered by id, so assertions can compare against an
	 * ordered list; the cursor is closed before returning.
	 */
	private static List<Long> rows(DatabaseProvider.TABLES table) {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = app().getContentResolver().query(CacheHelper.getUri(app(), table), null, null, null, "id");
		while (c.moveToNext())
			ids.add(c.getLong(c.getColumnIndex("id")));
		c.close();
		return ids;
	}

	@Test
	public void alertWorkersRegisterAndRemoveMatchesTeamsAndManualAlerts() throws Exception {
		AppDriver.device();
		String uuid = AlertHelper.getUUID(app());
		// Each worker runs synchronously through start and returns a result bundle whose
		// RECEIVER_RESULT flag reports success. The booleans in each bundle select alert kinds,
		// which the server stores per match as 0 or 1 fields such as card and but, checked below.
		assertTrue(new RegisterMatchAlertGSM(app()).start(RequestManagerHelper.getRegisterMatchAlertBundle(11, true, false, true))
				.getBoolean(RequestManagerHelper.RECEIVER_RESULT));
		new RegisterAllMatchAlertGSM(app()).start(RequestManagerHelper.getRegisterAllMatchBundle(new long[] { 21, 22 }, false, true, false, true));
		// Match 11 alone, then 21 and 22 together, leave three rows in id order.
		assertEquals(Arrays.asList(11L, 21L, 22L), rows(DatabaseProvider.TABLES.MATCH_ALERTS));
		JSONObject matches = standInAlerts().getJSONObject("matches").getJSONObject(uuid);
		assertEquals(1, matches.getJSONObject("21").getInt("card"));
		assertEquals(1, matches.getJSONObject("11").getInt("but"));

		// Unregistering match 11 removes it both from the local table and from this device's map
		// on the server.
		new UnRegisterAllMatchAlertGSM(app()).start(RequestManagerHelper.getUnregisterMatchAlertBundle(11));
		assertEquals(Arrays.asList(21L, 22L), rows(DatabaseProvider.TABLES.MATCH_ALERTS));
		assertFalse(standInAlerts().getJSONObject("matches").getJSONObject(uuid).has("11"));

		// Team alerts follow the same pattern: team 7 alone, then 8 and 9 together, then 7 removed
		// both locally and on the server.
		new RegisterTeamAlertGSM(app()).start(RequestManagerHelper.getRegisterTeamAlertBundle(7, 3, true, true, false));
		// The all-teams bundle helper takes an ArrayList, hence the copy of the fixed-size list
		// from Arrays.asList.
		ArrayList<Long> teams = new ArrayList<Long>(Arrays.asList(8L, 9L));
		new RegisterAllTeamsAlertGSM(app()).start(RequestManagerHelper.getRegisterAllTeamsAlertBundle(teams, 3, false, false, true));
		assertEquals(Arrays.asList(7L, 8L, 9L), rows(DatabaseProvider.TABLES.TEAM_ALERTS));
		new UnRegisterTeamAlertGSM(app()).start(RequestManagerHelper.getUnregisterTeamAlertBundle(7));
		assertEquals(Arrays.asList(8L, 9L), rows(DatabaseProvider.TABLES.TEAM_ALERTS));
		assertFalse(standInAlerts().getJSONObject("teams").getJSONObject(uuid).has("7"));
	}

	@Test
	public void manualAlertsAreUnregisteredFromTheServer() throws Exception {
		AppDriver.open(new Intent(app(), HomeActivity.class));
		String uuid = AlertHelper.getUUID(app());
		// Here registration goes through HomeActivity, so this waits up to 100 polls until the
		// server lists the device UUID.
		for (int i = 0; i < 100 && !standInAlerts().getJSONObject("devices").has(uuid); i++)
			AppDriver.settle(50);
		// The manual-alerts worker takes an empty bundle and removes the device from the server; a
		// second run on the already removed device reports false.
		Bundle b = new UnRegisterManualAlertsGSM(app()).start(new Bundle());
		assertTrue(b.getBoolean(RequestManagerHelper.RECEIVER_RESULT));
		assertFalse(standInAlerts().getJSONObject("devices").has(uuid));
		assertFalse(new UnRegisterManualAlertsGSM(app()).start(new Bundle()).getBoolean(RequestManagerHelper.RECEIVER_RESULT));
	}
}
