/*
 * A ViewSwitcher that inflates a layout holding an AsyncImageView and a ProgressBar, then listens
 * to the image's load events. Display index 0 is used while an image loads and index 1 once an
 * image is ready or set directly. Public setters pass through to the inner image only when the
 * layout supplied one. A custom layout must contain both ids, or the matching field stays null.
 */
package com.galvimex.asyncimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

public class AsyncImageViewWithLoader extends ViewSwitcher implements AsyncImageView.OnImageViewLoadListener {
	protected static final String LOG_TAG = AsyncImageViewWithLoader.class.getSimpleName();

	private AsyncImageView mImage;
	private ProgressBar mProgress;

	private int mLayoutId;
	
	public AsyncImageViewWithLoader(Context context) {
		super(context);
		mLayoutId = R.layout.asyncimageviewwithloader;
		init(context);
	}

	public AsyncImageViewWithLoader(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageViewWithLoader);
		// The layout attribute can replace the default layout. It is read before init because init
		// inflates mLayoutId.
		mLayoutId = a.getResourceId(R.styleable.AsyncImageViewWithLoader_layout, R.layout.asyncimageviewwithloader);
		a.recycle();
		init(context);

		// This is read only after init, since mImage must already exist to take the sample size,
		// which defaults to 1.
		TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);	        
		mImage.setSampleSize(b.getInt(R.styleable.AsyncImageView_sample_size, 1));
        b.recycle();
	}

	private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View mainView = inflater.inflate(mLayoutId, this, true);
        mImage = (AsyncImageView) mainView.findViewById(R.id.asyncimageview);
        mImage.setOnImageViewLoadListener(this);
        mProgress = (ProgressBar) mainView.findViewById(R.id.asyncimageprogress);
	}

	@Override
	public void onLoadingStarted(AsyncImageView image) {
		// A load after a failed one shows the progress bar again.
		if(mProgress != null){
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadingEnded(AsyncImageView image, Bitmap bitmap) {
		// Switches to index 1 whatever bitmap is passed in.
		setDisplayedChild(1);
	}

	@Override
	public void onLoadingFailed(AsyncImageView image, Throwable t) {
        Log.e(LOG_TAG, "onLoadingFailed");
		if(mProgress != null){
			// Only the bar is hidden, so the switcher stays on index 0 with nothing spinning.
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void cancelLoading(){
		if(mImage != null){
			mImage.cancelLoading();
		}
	}
	
	public void setUrl(String url){
		if(mImage != null){
			// A false return from setUrl, or an image that is already loaded, shows index 1 at
			// once. Otherwise index 0 shows while loading, and onLoadingEnded later flips to 1.
			if (!mImage.setUrl(url) || mImage.isLoaded()) {
				setDisplayedChild(1);
			} else {
				setDisplayedChild(0);
			}
		}
	}
	
	public void setDefaultImageBitmap(Bitmap defaultImage){
		if(mImage != null){
			mImage.setDefaultImageBitmap(defaultImage);
		}
	}
	
	public void setDefaultImageDrawable(Drawable drawable){
		if(mImage != null){
			mImage.setDefaultImageDrawable(drawable);
		}
	}
	
	public void setDefaultImageResource(int resId) {
		if(mImage != null){
			mImage.setDefaultImageResource(resId);
		}
	}

	public void setImageResource(int imageRes) {
		if(mImage != null){
			mImage.setImageResource(imageRes);
			// A resource image needs no loading, so index 1 is shown directly.
			setDisplayedChild(1);
		}
	}

	public boolean isLoaded(){
		// Reports false when the layout had no image view.
		return mImage != null ? mImage.isLoaded() : false;
	}

	public void setPaused(boolean paused){
        Log.e(LOG_TAG, "setPaused : " + paused);
		if(mImage != null){
			mImage.setPaused(paused);
		}
	}

}
