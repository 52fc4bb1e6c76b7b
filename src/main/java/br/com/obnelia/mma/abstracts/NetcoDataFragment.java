/*
 * Base fragment that sends DataService requests by worker type and re-runs registered refresh
 * tasks on a Handler. A worker-type enum is turned into its ordinal, which is both the request id
 * passed on to DataFragment and the key used to find a refresh task when a request finishes. When
 * a request of a registered type finishes, with success or error, its task is posted again after
 * that task's own delay. onPause removes pending posts and sets mIsPaused, and the next onResume
 * posts every task again. addAutoRefresh must run after onCreate, because onCreate creates the
 * maps it writes to.
 */
package br.com.obnelia.mma.abstracts;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import br.com.obnelia.mma.data.DataInterface;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.helpers.ActivityHelper;

import com.foxykeep.datadroid.service.WorkerService;

import com.foxykeep.datadroid.activity.DataFragment;

import java.util.HashMap;

public abstract class NetcoDataFragment extends DataFragment implements DataInterface {

	protected Handler mHandler;
	protected boolean mIsPaused = false;
	/**
	 * Maps each refresh runnable to its delay in ms, which is used both for reposting after a
	 * finish and for reposting on resume.
	 */
	private HashMap<Runnable, Long> mRunnables;
	/**
	 * Keyed by WORKER_TYPE ordinal, so it can be looked up with the int worker type passed to the
	 * finish callbacks.
	 */
	private SparseArray<Runnable> mWorkerTypesRunnables;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		mRunnables = new HashMap<Runnable, Long>();
		mWorkerTypesRunnables = new SparseArray<Runnable>();
	}

	/**
	 * Registers a runnable for the given worker type. It is posted again
	 * refreshTime ms after each finished request of that worker type, and
	 * when the fragment resumes after a pause.
	 * 
	 * @param refreshTime
	 *            refresh time in ms.
	 */
	protected void addAutoRefresh(Runnable runnable, long refreshTime, final DataService.WORKER_TYPE workerType) {
		mRunnables.put(runnable, Long.valueOf(refreshTime));
		// Registering does not post anything. The first run comes only after a request of this
		// type finishes, or on a resume that follows a pause.
		mWorkerTypesRunnables.put(workerType.ordinal(), runnable);
	}

	protected void addAutoRefresh(long refreshTime, final DataService.WORKER_TYPE workerType) {
		// The cast picks the Bundle overload, because a bare null would match both the Runnable
		// and the Bundle versions.
		addAutoRefresh((Bundle) null, refreshTime, workerType);
	}

	protected void addAutoRefresh(final Bundle bundle, long refreshTime, final DataService.WORKER_TYPE workerType) {
		Runnable runnable = new Runnable() {

			public void run() {
				// Each run invalidates this worker type and then loads it again, using the bundle
				// captured when the task was registered.
				invalidateRequest(workerType);
				loadRequest(workerType, bundle);
			}
		};
		addAutoRefresh(runnable, refreshTime, workerType);
	}

	@Override
	public void onResume() {
		super.onResume();

		// mIsPaused starts false, so the first resume after onCreate posts nothing. Only a resume
		// that follows onPause restarts the tasks.
		if (mIsPaused && mRunnables != null && mRunnables.size() != 0) {
			for (Runnable runnable : mRunnables.keySet()) {
				mHandler.postDelayed(runnable, mRunnables.get(runnable)
						.longValue());
			}
		}
		mIsPaused = false;
	}

	private void onRequestFinished(Runnable runnable) {
		// A finish that arrives while paused schedules nothing, because onResume will post the
		// task anyway.
		if (!mIsPaused && mRunnables != null && mRunnables.size() != 0
				&& mRunnables.containsKey(runnable)) {
			long delay = mRunnables.get(runnable).longValue();
			// Removing the task first keeps at most one pending post of it. Without this, several
			// finishes in a row would stack several delayed runs.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, delay);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mRunnables != null && mRunnables.size() != 0) {
			for (Runnable runnable : mRunnables.keySet()) {
				mHandler.removeCallbacks(runnable);
			}
		}
		mIsPaused = true;
	}

	@Override
	public void onRequestFinishedError(int workerType, Bundle resultData) {
		ActivityHelper.onRequestFinishedError(this, workerType, resultData);
		// The int workerType matches the ordinal key stored by addAutoRefresh.
		if (mWorkerTypesRunnables != null
				&& mWorkerTypesRunnables.size() != 0
				&& mWorkerTypesRunnables.get(workerType) != null) {
			Runnable runnable = mWorkerTypesRunnables.get(workerType);
			onRequestFinished(runnable);
		}
	}

	@Override
	public void onRequestFinishedSuccess(int workerType, Bundle resultData) {
		ActivityHelper.onRequestFinishedSuccess(this, workerType, resultData);
		if (mWorkerTypesRunnables != null
				&& mWorkerTypesRunnables.size() != 0
				&& mWorkerTypesRunnables.get(workerType) != null) {
			Runnable runnable = mWorkerTypesRunnables.get(workerType);
			onRequestFinished(runnable);
		}
	}

	/**
	 * This works only while the fragment has a view, because getView() is null before the view is
	 * created.
	 */
	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	@Override
	protected Class<? extends WorkerService> getServiceClass() {
		return DataService.class;
	}

	@Override
	public void loadRequest(DataService.WORKER_TYPE pWorkerEnum, Bundle pExtras) {
		// The default is not to force the read from the database.
		loadRequest(pWorkerEnum, pExtras, false);
	}

	@Override
	public void loadRequest(DataService.WORKER_TYPE pWorkerEnum, Bundle pExtras,
			boolean pForceFromDB) {
		loadRequest(pWorkerEnum.ordinal(), pExtras, pForceFromDB);
	}

	@Override
	public void invalidateRequest(DataService.WORKER_TYPE pWorkerEnum) {
		invalidateRequest(pWorkerEnum.ordinal());
	}

	/**
	 * This hook does nothing here; subclasses may override it.
	 */
	protected void displayNoResults() {
	}
}
