/*
 * Checks the request round trip through DataService. WorkerService.request starts the service for
 * a worker type given by its ordinal, AppDriver.services() lets the service run, and the listener
 * hears success or error under that same type. While the server is offline, a repeated request
 * with the same type and parameters is answered from the cache and marked by a timestamp key; a
 * forced request, other parameters or another type fail instead. HomeActivity's invalidate, load
 * and periodic refresh are checked against the service intents it starts and the requests the
 * server records. The @After method brings the server back online so no test inherits offline
 * mode.
 */
package br.com.obnelia.mma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.data.DataService.WORKER_TYPE;
import br.com.obnelia.mma.phone.HomeActivity;

import com.foxykeep.datadroid.service.WorkerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The request round trip: worker types, results, the response cache, invalidation, refresh. */
@RunWith(RobolectricTestRunner.class)
public class RequestCoreTest {

	/**
	 * Records every callback's worker type in arrival order, each success bundle, and a count of
	 * errors.
	 */
	private static class Recorder implements WorkerService.RequestListener {
		final List<Integer> types = new ArrayList<Integer>();
		final List<Bundle> successes = new ArrayList<Bundle>();
		int errors;

		public void onRequestFinishedSuccess(int workerType, Bundle data) {
			types.add(workerType);
			successes.add(data);
		}

		public void onRequestFinishedError(int workerType, Bundle data) {
			types.add(workerType);
			errors++;
		}
	}

	/**
	 * Uses a fresh Recorder and runs the started service before returning, so the recorder already
	 * holds the outcome when the caller reads it.
	 */
	private static Recorder request(WORKER_TYPE type, Bundle params, boolean force) {
		Recorder recorder = new Recorder();
		WorkerService.request(RuntimeEnvironment.getApplication(), DataService.class, type.ordinal(), params, force,
				recorder);
		AppDriver.services();
		return recorder;
	}

	@After
	public void online() {
		AppDriver.standInOffline(0);
	}

	@Test
	public void aRepeatedRequestIsAnsweredFromTheCacheWhileTheServerIsDown() {
		Recorder fresh = request(WORKER_TYPE.GET_NOTICIAS, null, false);
		assertEquals(1, fresh.successes.size());
		// A fresh answer has no timestamp key; only a cached answer carries one, which is how the
		// test tells the two apart.
		assertFalse(fresh.successes.get(0).containsKey("timestamp"));
		int size = fresh.successes.get(0).getParcelableArrayList("result").size();

		AppDriver.standInOffline(10);
		// With the server offline, this identical request can only succeed from the cache, and it
		// must return the same number of items.
		Recorder cached = request(WORKER_TYPE.GET_NOTICIAS, null, false);
		assertEquals(1, cached.successes.size());
		assertTrue(cached.successes.get(0).containsKey("timestamp"));
		assertEquals(size, cached.successes.get(0).getParcelableArrayList("result").size());

		// Forcing skips the cache, a limit parameter makes the request differ from the cached one,
		// and GET_LIVE was never cached, so each of these three ends with one error.
		assertEquals(1, request(WORKER_TYPE.GET_NOTICIAS, null, true).errors);
		Bundle other = new Bundle();
		other.putInt("limit", 50);
		assertEquals(1, request(WORKER_TYPE.GET_NOTICIAS, other, false).errors);
		assertEquals(1, request(WORKER_TYPE.GET_LIVE, null, false).errors);
	}

	@Test
	public void eachResultComesBackOnceUnderItsWorkerType() {
		Recorder recorder = new Recorder();
		WorkerService.request(RuntimeEnvironment.getApplication(), DataService.class, WORKER_TYPE.GET_LIVE.ordinal(),
				null, false, recorder);
		WorkerService.request(RuntimeEnvironment.getApplication(), DataService.class,
				WORKER_TYPE.GET_HOME_HEADER.ordinal(), null, false, recorder);
		AppDriver.services();
		// Both requests share one recorder: each type appears once, one of them fails, and the
		// single success holds a parcelable under result.
		assertEquals(2, recorder.types.size());
		assertTrue(recorder.types.contains(WORKER_TYPE.GET_LIVE.ordinal()));
		assertTrue(recorder.types.contains(WORKER_TYPE.GET_HOME_HEADER.ordinal()));
		assertEquals(1, recorder.errors);
		assertNotNull(recorder.successes.get(0).getParcelable("result"));
	}

	@Test
	public void workersWriteIntoACopyOfTheRequestersParameters() {
		Bundle params = new Bundle();
		params.putString("url", "http://m.app.portal.example/aplicativo/portal/mma/publicidade/xml/s2?Params.styles=uol-img-xml");
		Recorder recorder = request(WORKER_TYPE.GET_PUB_XML, params, false);
		// The worker reads url from its parameters and puts its own url in the result; the
		// caller's bundle still ends with the original value, so the worker wrote into a copy.
		assertEquals("http://m.app.portal.example/img/splash-2.png", recorder.successes.get(0).getString("result"));
		assertEquals("http://m.app.portal.example/anuncio/splash-2", recorder.successes.get(0).getString("url"));
		assertTrue(params.getString("url").endsWith("uol-img-xml"));
	}

	@Test
	public void anInvalidatedRequestIsForcedOnceAndRefreshRunsOnlyWhileResumed() {
		org.robolectric.android.controller.ActivityController<HomeActivity> controller = org.robolectric.Robolectric
				.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		AppDriver.services();
		// After invalidateRequest only the first of two identical loads goes out forced; the
		// second is sent unforced, as the two service intents show.
		home.invalidateRequest(WORKER_TYPE.GET_EVENTOS);
		home.loadRequest(WORKER_TYPE.GET_EVENTOS, null);
		home.loadRequest(WORKER_TYPE.GET_EVENTOS, null);
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(first.getBooleanExtra(WorkerService.INTENT_EXTRA_FORCE, false));
		assertFalse(second.getBooleanExtra(WorkerService.INTENT_EXTRA_FORCE, true));

		// The baseline is taken after 10 seconds. Ten more seconds add one live request, 30
		// seconds while paused add none, and 10 seconds after resume add one more.
		AppDriver.advance(10000);
		int live = AppDriver.standInRequests("minuto-a-minuto").size();
		AppDriver.advance(10000);
		assertEquals(live + 1, AppDriver.standInRequests("minuto-a-minuto").size());
		controller.pause();
		AppDriver.advance(30000);
		assertEquals(live + 1, AppDriver.standInRequests("minuto-a-minuto").size());
		controller.resume();
		AppDriver.advance(10000);
		assertEquals(live + 2, AppDriver.standInRequests("minuto-a-minuto").size());
		// Beyond the two loads consumed above, no further service intent was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}
}
