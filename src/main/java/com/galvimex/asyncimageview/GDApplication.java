/*
 * Application object that lazily creates one image memory cache and one three-thread download pool
 * on first request, both under the instance lock. On start it points the disk image cache at the
 * app's cache directory, and it passes low-memory calls to registered listeners.
 */
package com.galvimex.asyncimageview;

import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application owning the image caches and the image download threads, and telling the caches
 * when memory runs low.
 */
public class GDApplication extends Application {

	private static final int DOWNLOAD_THREADS = 3;

	public interface OnLowMemoryListener {
		void onLowMemoryReceived();
	}

	private ImageCache mImageCache;
	private ExecutorService mExecutor;
	/**
	 * Listeners are held weakly, so registering doesn't keep one alive; its entry is removed at
	 * the next low-memory call after it has been collected.
	 */
	private final ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageHardCache.init(getCacheDir().getAbsolutePath());
	}

	public synchronized ImageCache getImageCache() {
		if (mImageCache == null)
			mImageCache = new ImageCache(this);
		return mImageCache;
	}

	public synchronized ExecutorService getExecutor() {
		if (mExecutor == null)
			mExecutor = Executors.newFixedThreadPool(DOWNLOAD_THREADS);
		return mExecutor;
	}

	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null)
			mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Walks backwards so that removing a collected entry doesn't shift the ones still to be
		// visited.
		for (int i = mLowMemoryListeners.size() - 1; i >= 0; i--) {
			OnLowMemoryListener listener = mLowMemoryListeners.get(i).get();
			if (listener == null)
				mLowMemoryListeners.remove(i);
			else
				listener.onLowMemoryReceived();
		}
	}
}
