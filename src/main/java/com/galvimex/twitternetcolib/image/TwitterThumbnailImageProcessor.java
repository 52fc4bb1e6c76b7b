/*
 * Turns any bitmap into a square thumbnail with rounded corners on a white background. The
 * constructor fixes the side length and corner radius, then builds a white rounded-rectangle mask
 * of that size once. processImage scales each source into a new square bitmap, draws the mask over
 * it with DST_IN and returns the new bitmap without drawing on the source.
 */
package com.galvimex.twitternetcolib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galvimex.asyncimageview.ImageProcessor;
import com.galvimex.twitternetcolib.R;

public class TwitterThumbnailImageProcessor implements ImageProcessor {

	private final Paint mPaint;
	private Bitmap mMask;
	
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDest = new Rect();
	
	private final Paint mPaintWhite; 
	
	 private int mThumbnailRadius;
	 private int mThumbnailSize;
	
	public TwitterThumbnailImageProcessor(Context context, int imageSize) {
		this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the pixels already drawn only where the mask is opaque, so the mask's
		// transparent corners cut away the output's corners.
		this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWhite.setColor(Color.WHITE);
		mPaintWhite.setFilterBitmap(true);
		mThumbnailSize = imageSize;
		mThumbnailRadius = context.getResources().getDimensionPixelSize(R.dimen.image_radius);
		prepareMask();
	}
	
	public TwitterThumbnailImageProcessor(Context context){				
		// The default side length is the twitter_image_height dimension in pixels.
		this(context,context.getResources().getDimensionPixelSize(R.dimen.twitter_image_height));
	}
	
    private void prepareMask() {
    	mMask = Bitmap.createBitmap(mThumbnailSize, mThumbnailSize, Bitmap.Config.ARGB_8888);
    	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);

        final Canvas canvas = new Canvas(mMask);
        final RectF rectF = new RectF(0f, 0f, mThumbnailSize, mThumbnailSize);
        // Outside the rounded rectangle the mask stays transparent, because a new ARGB_8888 bitmap
        // starts with every pixel at zero.
        canvas.drawRoundRect(rectF, mThumbnailRadius, mThumbnailRadius, paint);
    }
    
	@Override
	public Bitmap processImage(Bitmap sourceBitmap) {
		final int sourceWidth = sourceBitmap.getWidth();
		final int sourceHeight = sourceBitmap.getHeight();

		final Bitmap output = Bitmap.createBitmap(mThumbnailSize, mThumbnailSize, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		// The whole source maps onto the whole square, so a non-square source is stretched. For
		// example, a 200 by 100 source drawn into a 100-pixel thumbnail is scaled by 0.5 across
		// and 1.0 down.
		mRectSrc.set(0, 0, sourceWidth, sourceHeight);
		mRectDest.set(0, 0, mThumbnailSize, mThumbnailSize);
		// The white fill shows through any transparent source pixels; the mask step afterwards
		// makes only the corners transparent.
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(sourceBitmap, mRectSrc, mRectDest, mPaintWhite);
		canvas.drawBitmap(mMask, 0, 0, mPaint);
		return output;
	}

}
