/*
 * Runs background requests by reading an integer worker type from the Intent, mapping it to a
 * WORKER_TYPE constant by ordinal, and handing the Intent to a matching worker. Most types go
 * through sendSuccessWithCache. GET_LIVE, GET_NOTIFICATION_DETAILS and GET_TRACK_URL use
 * sendSuccess instead. GET_HOME_HEADER has no case, so it reaches default and is reported as a
 * failure. A RuntimeException from a worker is reported through sendDataFailure, and any other
 * Exception through sendFailure.
 */
package br.com.obnelia.mma.data;

import android.content.Intent;
import android.util.Log;

import br.com.obnelia.mma.data.workers.GetAlbumsWorker;
import br.com.obnelia.mma.data.workers.GetBlogWorker;
import br.com.obnelia.mma.data.workers.GetCustomWorker;
import br.com.obnelia.mma.data.workers.GetEventosWorker;
import br.com.obnelia.mma.data.workers.GetFightersWorker;
import br.com.obnelia.mma.data.workers.GetLiveWorker;
import br.com.obnelia.mma.data.workers.GetNoticiasWorker;
import br.com.obnelia.mma.data.workers.GetPhotosWorker;
import br.com.obnelia.mma.data.workers.GetPubConfWorker;
import br.com.obnelia.mma.data.workers.GetPubWorker;
import br.com.obnelia.mma.data.workers.GetPubXmlWorker;
import br.com.obnelia.mma.data.workers.GetTrackUrlWorker;
import br.com.obnelia.mma.data.workers.GetVideoLinkWorker;
import br.com.obnelia.mma.data.workers.GetVideosWorker;

import com.foxykeep.datadroid.service.WorkerService;
import com.galvimex.andpush.workers.GetNotificationDetailGSM;

public class DataService extends WorkerService {

	/**
	 * Callers send the ordinal as an int, so reordering or inserting constants changes which
	 * worker a given number selects.
	 */
	public enum WORKER_TYPE {
		GET_HOME_HEADER, GET_EVENTOS, GET_NOTICIAS, GET_PUB, GET_LIVE, GET_PUB_CONF, GET_NOTIFICATION_DETAILS, GET_ALBUMS, GET_VIDEOS, GET_VIDEO_LINK, GET_FIGHTERS, GET_TRACK_URL, GET_PHOTOS, GET_BLOG, CUSTOM, GET_PUB_XML;
	}

	private static final String LOG_TAG = DataService.class.getSimpleName();

	@Override
	protected void handleIntent(Intent intent, boolean valid) {
		// Falls back to -1 when the Intent has no worker-type extra.
		int workerType = intent.getIntExtra(INTENT_EXTRA_WORKER_TYPE, -1);
		// Precondition: workerType must be a valid index into values(). The lookup sits before the
		// try, so an out-of-range index is not handled by the catch blocks below.
		WORKER_TYPE type = WORKER_TYPE.values()[workerType];
		try {
			switch (type) {
			case GET_EVENTOS:
				sendSuccessWithCache(intent, new GetEventosWorker(this));
				break;
			case GET_NOTICIAS:
				sendSuccessWithCache(intent, new GetNoticiasWorker(this));
				break;
			case GET_PUB:
				sendSuccessWithCache(intent, new GetPubWorker(this));
				break;
			case GET_LIVE:
				sendSuccess(intent, new GetLiveWorker(this));
				break;
			case GET_PUB_CONF:
				sendSuccessWithCache(intent, new GetPubConfWorker(this));
				break;
			case GET_NOTIFICATION_DETAILS:
				sendSuccess(intent, new GetNotificationDetailGSM(this));
				break;
			case GET_ALBUMS:
				sendSuccessWithCache(intent, new GetAlbumsWorker(this));
				break;
			case GET_VIDEOS:
				sendSuccessWithCache(intent, new GetVideosWorker(this));
				break;
			case GET_VIDEO_LINK:
				sendSuccessWithCache(intent, new GetVideoLinkWorker(this));
				break;
			case GET_FIGHTERS:
				sendSuccessWithCache(intent, new GetFightersWorker(this));
				break;
			case GET_TRACK_URL:
				sendSuccess(intent, new GetTrackUrlWorker(this));
				break;
			case GET_PHOTOS:
				sendSuccessWithCache(intent, new GetPhotosWorker(this));
				break;
			case GET_BLOG:
				sendSuccessWithCache(intent, new GetBlogWorker(this));
				break;
			case CUSTOM: 
				sendSuccessWithCache(intent, new GetCustomWorker(this));
				break;
			case GET_PUB_XML: 
				sendSuccessWithCache(intent, new GetPubXmlWorker(this));
				break;
			// Reached by any constant without its own case, which here is GET_HOME_HEADER.
			default:
				Log.e(LOG_TAG, "This worker type is not implemented");
				sendFailure(intent, null);
				break;
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "RuntimeException", e);
			// Unchecked errors take the data-failure path, which keeps them apart from the general
			// failure sent below.
			sendDataFailure(intent, null);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error", e);
			sendFailure(intent, null);
		}

	}
}
