/*
 * An AsyncImageView that keeps its image's aspect ratio by taking the width it is offered and
 * setting its height from it. The ratio comes from the layout attribute or, failing that, from the
 * first bitmap set, and onMeasure applies it on every later pass.
 */
package com.galvimex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.galvimex.asyncimageview.AsyncImageView;

public class FullWidthAsyncImageView extends AsyncImageView {

    /**
     * Width over height; -1 means unknown, and the view then measures like its parent class. Once
     * set it stays fixed, so a later bitmap of another shape keeps the first ratio. Being public,
     * it can also be set directly.
     */
    public float ratio = -1;

    public FullWidthAsyncImageView(Context context) {
        super(context);
    }

    public FullWidthAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FullWidthAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the ratio of the FullWidthImageView styleable. The one-argument constructor skips
     * this, so ratio stays -1 until a bitmap arrives.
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
        // Only an unknown ratio is derived, from the drawable's intrinsic size: a 1200x900 image
        // gives about 1.33.
        if (ratio == -1) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                ratio = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            }
            invalidate();
        }
    }

    /**
     * Height is the width this measure pass offers divided by ratio. Example: ratio 2 and
     * width 600 give height 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, with EXACTLY; the width spec passes through unchanged.
        if (ratio != -1) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
