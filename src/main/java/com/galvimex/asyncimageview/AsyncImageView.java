/*
 * Image view that looks up a URL's bitmap in three places. setUrl checks the in-memory ImageCache
 * synchronously; a pool thread then tries the disk-based ImageHardCache and finally an HTTP
 * download, which is stored back to disk. The optional processor runs on the pool thread, and its
 * output goes into the memory cache. Results are posted to the main thread and dropped if the URL
 * changed meanwhile; mFuture tracks the running task so that pausing, resuming and cancelling
 * start no duplicate.
 */
package com.galvimex.asyncimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * An ImageView showing the image of a URL: from the memory cache, else the disk cache
 * (ImageHardCache), else downloaded off the main thread. The default image shows while loading
 * and when loading fails. While paused (during flings) no download starts.
 */
public class AsyncImageView extends ImageView {

	public interface OnImageViewLoadListener {
		void onLoadingStarted(AsyncImageView imageView);

		void onLoadingEnded(AsyncImageView imageView, Bitmap image);

		void onLoadingFailed(AsyncImageView imageView, Throwable throwable);
	}

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private String mUrl;
	private Bitmap mBitmap;
	private boolean mPaused;
	private Future<?> mFuture;
	/**
	 * Decoding options shared by the memory cache, the disk cache and the download, set from the
	 * sample_size and inDensity XML attributes.
	 */
	private final BitmapFactory.Options mOptions = new BitmapFactory.Options();
	private Drawable mDefaultDrawable;
	private Bitmap mDefaultBitmap;
	private int mDefaultResId;
	private ImageProcessor mImageProcessor;
	private OnImageViewLoadListener mListener;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default image resource is read and shown before any URL from XML is set, so a
		// configured default appears while loading.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
		mDefaultResId = a.getResourceId(R.styleable.AsyncImageView_defaultSrc, 0);
		mOptions.inSampleSize = a.getInt(R.styleable.AsyncImageView_sample_size, 1);
		mOptions.inDensity = a.getInt(R.styleable.AsyncImageView_inDensity, 0);
		String url = a.getString(R.styleable.AsyncImageView_url);
		a.recycle();
		setDefaultImage();
		if (url != null)
			setUrl(url);
	}

	/**
	 * Returns false when there is nothing to load (no URL, or the image was in memory and is
	 * shown), true when the image is being loaded.
	 */
	public boolean setUrl(String url) {
		// The same URL already shown needs nothing; the same URL not yet loaded goes on, and its
		// task is cancelled and started again.
		if (mBitmap != null && url != null && url.equals(mUrl))
			return false;
		// Cancels without interrupting; a task that has already started still posts, and the URL
		// check in load's callback discards its result.
		cancelLoading();
		mUrl = url;
		mBitmap = null;
		if (url == null) {
			setDefaultImage();
			return false;
		}
		// A memory hit is shown at once, on this thread, and is reported to the listener as ended
		// without any started call.
		Bitmap cached = ImageCache.from(getContext()).get(url, mOptions);
		if (cached != null) {
			onImageLoaded(cached);
			return false;
		}
		setDefaultImage();
		// While paused the URL is only recorded; setPaused(false) later finds no bitmap and no
		// task and starts the load.
		if (!mPaused)
			load();
		return true;
	}

	public boolean isLoaded() {
		return mBitmap != null;
	}

	public void cancelLoading() {
		if (mFuture != null) {
			mFuture.cancel(false);
			mFuture = null;
		}
	}

	/** A paused view starts no download; resuming starts the one that waits. */
	public void setPaused(boolean paused) {
		mPaused = paused;
		// Loads only when one is pending (a URL, no bitmap, no running task), so repeated resumes
		// submit nothing twice.
		if (!paused && mUrl != null && mBitmap == null && mFuture == null)
			load();
	}

	public void setDefaultImageBitmap(Bitmap bitmap) {
		mDefaultBitmap = bitmap;
		mDefaultDrawable = null;
		mDefaultResId = 0;
		if (mBitmap == null)
			setDefaultImage();
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		mDefaultDrawable = drawable;
		mDefaultBitmap = null;
		mDefaultResId = 0;
		if (mBitmap == null)
			setDefaultImage();
	}

	public void setDefaultImageResource(int resId) {
		mDefaultResId = resId;
		mDefaultBitmap = null;
		mDefaultDrawable = null;
		if (mBitmap == null)
			setDefaultImage();
	}

	public void setSampleSize(int sampleSize) {
		mOptions.inSampleSize = sampleSize;
	}

	public void setImageProcessor(ImageProcessor processor) {
		mImageProcessor = processor;
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		mListener = listener;
	}

	private void setDefaultImage() {
		if (mDefaultBitmap != null)
			setImageBitmap(mDefaultBitmap);
		else if (mDefaultDrawable != null)
			setImageDrawable(mDefaultDrawable);
		else if (mDefaultResId != 0)
			setImageResource(mDefaultResId);
		else
			setImageDrawable(null);
	}

	private void onImageLoaded(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (mListener != null)
			mListener.onLoadingEnded(this, bitmap);
	}

	private void load() {
		final String url = mUrl;
		final Context context = getContext();
		if (mListener != null)
			mListener.onLoadingStarted(this);
		// The task captures url at submit time, so a later setUrl doesn't change which image this
		// task fetches.
		mFuture = GDUtils.getGDApplication(context).getExecutor().submit(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = ImageHardCache.get(url, mOptions);
					// Only downloaded bitmaps are written to disk, and before processing, so the
					// disk keeps the raw image and the processor runs again on each disk hit.
					if (bitmap == null) {
						bitmap = download(url);
						if (bitmap != null)
							ImageHardCache.put(url, bitmap, mOptions);
					}
					if (bitmap != null && mImageProcessor != null)
						bitmap = mImageProcessor.processImage(bitmap);
					if (bitmap != null)
						ImageCache.from(context).put(url, bitmap, mOptions);
				} catch (Throwable t) {
					error = t;
				}
				final Bitmap result = bitmap;
				// A null bitmap with no exception, such as a stream BitmapFactory cannot decode,
				// still reaches onLoadingFailed with this error.
				final Throwable failure = error != null ? error : new IllegalStateException("No image at " + url);
				sMainHandler.post(new Runnable() {
					public void run() {
						// If setUrl has moved to another URL, the result is dropped and mFuture is
						// left alone, since a newer task may own it.
						if (!url.equals(mUrl))
							return;
						mFuture = null;
						if (result != null)
							onImageLoaded(result);
						else if (mListener != null)
							mListener.onLoadingFailed(AsyncImageView.this, failure);
					}
				});
			}
		});
	}

	private Bitmap download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		try {
			InputStream in = connection.getInputStream();
			try {
				// Decodes straight from the stream with the shared options, so sampling applies
				// while downloading. The finally blocks close the stream and the connection even
				// when decoding throws.
				return BitmapFactory.decodeStream(in, null, mOptions);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
