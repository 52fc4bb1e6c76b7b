package com.foxykeep.datadroid.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.foxykeep.datadroid.db.CacheHelper;
import com.foxykeep.datadroid.interfaces.BaseWorker;

/**
 * Runs each request intent off the main thread and sends its result back once, through the
 * Messenger the requester put in the intent. Stops itself when idle.
 */
public abstract class WorkerService extends IntentService {

	public static final String INTENT_EXTRA_WORKER_TYPE = "com.foxykeep.datadroid.extras.workerType";
	public static final String INTENT_EXTRA_PARAMS = "com.foxykeep.datadroid.extras.params";
	public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extras.receiver";
	public static final String INTENT_EXTRA_FORCE = "com.foxykeep.datadroid.extras.force";

	public static final int SUCCESS = 0;
	public static final int ERROR = -1;

	private static final String LOG_TAG = WorkerService.class.getSimpleName();

	/** Callbacks of a requester, called on the main thread with the request's worker type. */
	public interface RequestListener {
		void onRequestFinishedSuccess(int workerType, Bundle data);

		void onRequestFinishedError(int workerType, Bundle data);
	}

	public WorkerService() {
		super(LOG_TAG);
	}

	/**
	 * Starts the service with a request of the given worker type. The result comes back to the
	 * listener on the main thread. With force set, a failed request is not answered from the
	 * cache.
	 */
	public static void request(Context context, Class<? extends WorkerService> service,
			final int workerType, Bundle params, boolean force, final RequestListener listener) {
		Intent intent = new Intent(context, service);
		intent.putExtra(INTENT_EXTRA_WORKER_TYPE, workerType);
		if (params != null)
			intent.putExtra(INTENT_EXTRA_PARAMS, params);
		intent.putExtra(INTENT_EXTRA_FORCE, force);
		intent.putExtra(INTENT_EXTRA_RECEIVER, new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS)
					listener.onRequestFinishedSuccess(workerType, msg.getData());
				else
					listener.onRequestFinishedError(workerType, msg.getData());
			}
		}));
		context.startService(intent);
	}

	protected abstract void handleIntent(Intent intent, boolean isOperationAlreadyRunning);

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			handleIntent(intent, false);
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Request failed", t);
			sendFailure(intent, null);
		}
	}

	/** A copy, so that workers writing into their parameters leave the requester's bundle alone. */
	private static Bundle params(Intent intent) {
		Bundle params = intent.getBundleExtra(INTENT_EXTRA_PARAMS);
		return params == null ? new Bundle() : new Bundle(params);
	}

	protected void sendSuccess(Intent intent, BaseWorker worker) {
		Bundle result = worker.start(params(intent));
		if (result != null)
			send(intent, SUCCESS, result);
		else
			sendFailure(intent, null);
	}

	/**
	 * Saves each fresh reply under its URL; when the request fails, answers from the reply last
	 * saved for that URL, unless the request was forced.
	 */
	protected void sendSuccessWithCache(Intent intent, BaseWorker worker) {
		String url = null;
		try {
			url = worker.getUrl(params(intent));
		} catch (RuntimeException e) {
			Log.w(LOG_TAG, "No cache key", e);
		}
		Bundle result = worker.start(params(intent));
		if (result != null) {
			try {
				CacheHelper.saveInCache(this, url, result.getString("json"));
			} catch (RuntimeException e) {
				Log.w(LOG_TAG, "Cache not saved", e);
			}
			send(intent, SUCCESS, result);
			return;
		}
		if (url != null && !intent.getBooleanExtra(INTENT_EXTRA_FORCE, false)) {
			try {
				Bundle cache = CacheHelper.getResultFromCache(this, url);
				String json = cache == null ? null : cache.getString("json");
				result = json == null ? null : worker.parseJson(json, params(intent));
				if (result != null) {
					result.putString("json", json);
					result.putLong("timestamp", cache.getLong("timestamp"));
					send(intent, SUCCESS, result);
					return;
				}
			} catch (RuntimeException e) {
				Log.w(LOG_TAG, "Cache not read", e);
			}
		}
		sendFailure(intent, null);
	}

	protected void sendFailure(Intent intent, Bundle data) {
		send(intent, ERROR, data);
	}

	protected void sendDataFailure(Intent intent, Bundle data) {
		send(intent, ERROR, data);
	}

	/** Sends at most one result per intent: the receiver is taken out of the intent once used. */
	private void send(Intent intent, int resultCode, Bundle data) {
		synchronized (intent) {
			Messenger receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
			if (receiver == null)
				return;
			Message message = Message.obtain(null, resultCode);
			message.setData(data == null ? new Bundle() : data);
			try {
				receiver.send(message);
			} catch (RemoteException e) {
				Log.w(LOG_TAG, "Requester gone", e);
			}
			intent.removeExtra(INTENT_EXTRA_RECEIVER);
		}
	}
}
