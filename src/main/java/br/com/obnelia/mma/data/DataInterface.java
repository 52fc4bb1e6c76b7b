package br.com.obnelia.mma.data;

import android.os.Bundle;

/**
 * Declares the request cycle as methods keyed by DataService.WORKER_TYPE: load, with an optional
 * cache-invalidation flag, invalidate, and separate success and error callbacks that carry Bundle
 * data.
 */
public interface DataInterface {
	public void loadRequest(DataService.WORKER_TYPE type, Bundle bundle);
	
	public void loadRequest(DataService.WORKER_TYPE type, Bundle bundle, boolean invalidCache);
	
	public void invalidateRequest(DataService.WORKER_TYPE type);
	
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE type, Bundle data);
	
	public void onRequestFinishedError(DataService.WORKER_TYPE type, Bundle data);
}
