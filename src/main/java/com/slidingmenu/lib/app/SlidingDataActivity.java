package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.foxykeep.datadroid.service.WorkerService;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashSet;
import java.util.Set;

/**
 * A SherlockFragmentActivity whose content sits above a sliding menu, and which sends requests to
 * a WorkerService and gets their results back through the request callbacks, keyed by worker
 * type.
 */
public abstract class SlidingDataActivity extends SherlockFragmentActivity implements WorkerService.RequestListener {

	private SlidingMenu mSlidingMenu;
	private final Set<Integer> mInvalidated = new HashSet<Integer>();

	/** The menu and the content share the window: the sliding menu is the activity's content. */
	private SlidingMenu ensureSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		ensureSlidingMenu().setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID) {
		ensureSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		ensureSlidingMenu().toggle();
	}

	public void showContent() {
		ensureSlidingMenu().showContent();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSlidingMenu != null && mSlidingMenu.isCloseMenuOnExit() && mSlidingMenu.isMenuShowing())
			showContent();
	}

	/** The service the requests go to. */
	protected abstract Class<? extends WorkerService> getServiceClass();

	public void loadRequest(int workerType, Bundle params) {
		loadRequest(workerType, params, false);
	}

	public void loadRequest(int workerType, Bundle params, boolean force) {
		force |= mInvalidated.remove(workerType);
		WorkerService.request(this, getServiceClass(), workerType, params, force, this);
	}

	/** The next request of this type fetches anew instead of falling back on the cache. */
	public void invalidateRequest(int workerType) {
		mInvalidated.add(workerType);
	}

	public abstract void onRequestFinishedSuccess(int workerType, Bundle data);

	public abstract void onRequestFinishedError(int workerType, Bundle data);
}
