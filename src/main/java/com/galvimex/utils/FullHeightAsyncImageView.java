/*
 * An AsyncImageView that keeps its image's aspect ratio by taking the height it is offered and
 * setting its width from it. The ratio comes from the layout attribute or, failing that, from the
 * first bitmap set, and onMeasure applies it on every later pass.
 */
package com.galvimex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.galvimex.asyncimageview.AsyncImageView;

public class FullHeightAsyncImageView extends AsyncImageView {

    /**
     * Width over height; -1 means unknown, and the view then measures like its parent class. Once
     * set it stays fixed, so a later bitmap of another shape keeps the first ratio. Being public,
     * it can also be set directly.
     */
    public float ratio = -1;

    public FullHeightAsyncImageView(Context context) {
        super(context);
    }

    public FullHeightAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FullHeightAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the ratio of the shared FullWidthImageView styleable. The one-argument constructor
     * skips this, so ratio stays -1 until a bitmap arrives.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.FullWidthImageView);
            ratio = attributes.getFloat(R.styleable.FullWidthImageView_ratio, -1);
            attributes.recycle();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only an unknown ratio is derived, from the drawable's intrinsic size: a 300x600 image
        // gives 0.5.
        if (ratio == -1) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                ratio = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            }
            invalidate();
        }
    }

    /**
     * Width is the height this measure pass offers times ratio. Example: ratio 2 (400x200
     * image) and height 300 give width 600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is forced, with EXACTLY; the height spec passes through unchanged.
        if (ratio != -1) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
