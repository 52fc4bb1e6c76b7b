package com.foxykeep.datadroid.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.foxykeep.datadroid.service.WorkerService;

import java.util.HashSet;
import java.util.Set;

/**
 * A fragment that sends requests to a WorkerService and gets their results back through the
 * request callbacks, keyed by worker type.
 */
public abstract class DataFragment extends Fragment implements WorkerService.RequestListener {

	private final Set<Integer> mInvalidated = new HashSet<Integer>();

	/** The service the requests go to. */
	protected abstract Class<? extends WorkerService> getServiceClass();

	public void loadRequest(int workerType, Bundle params) {
		loadRequest(workerType, params, false);
	}

	public void loadRequest(int workerType, Bundle params, boolean force) {
		force |= mInvalidated.remove(workerType);
		WorkerService.request(getActivity(), getServiceClass(), workerType, params, force, this);
	}

	/** The next request of this type fetches anew instead of falling back on the cache. */
	public void invalidateRequest(int workerType) {
		mInvalidated.add(workerType);
	}

	public abstract void onRequestFinishedSuccess(int workerType, Bundle data);

	public abstract void onRequestFinishedError(int workerType, Bundle data);
}
