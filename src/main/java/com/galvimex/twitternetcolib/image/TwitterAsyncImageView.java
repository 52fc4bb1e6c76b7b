/*
 * Sets up an async image view that turns each loaded image into a square thumbnail. The thumbnail
 * size comes from the layout width in XML, or from a default dimension when code builds the view
 * or the width is not a fixed size. Each constructor builds the superclass first, then passes its
 * attributes to initImageProcessor.
 */
package com.galvimex.twitternetcolib.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.galvimex.asyncimageview.AsyncImageView;

public class TwitterAsyncImageView extends AsyncImageView {

	public TwitterAsyncImageView(Context context) {
		super(context);
		initImageProcessor(null);
	}
	
	public TwitterAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initImageProcessor(attrs);
	}
	
	public TwitterAsyncImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initImageProcessor(attrs);
	}
	
	/**
	 * Only android:layout_width is read from attrs. A null attrs means there is no XML, so the
	 * default-sized processor is used.
	 */
	protected void initImageProcessor(AttributeSet attrs) {	 
		
		if(attrs == null) {
			setImageProcessor(new TwitterThumbnailImageProcessor(getContext()));
		} else {
			final int[] widthAttr = new int[] { android.R.attr.layout_width };
		    TypedArray a = getContext().obtainStyledAttributes(attrs, widthAttr);
		    // A width that is no size, such as match_parent or wrap_content, takes the default size.
		    int size = a.getLayoutDimension(0, -1);
		    a.recycle();
		    setImageProcessor(size > 0 ? new TwitterThumbnailImageProcessor(getContext(), size)
		            : new TwitterThumbnailImageProcessor(getContext()));
		}		
	}

}
