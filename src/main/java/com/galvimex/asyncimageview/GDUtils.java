/*
 * Reaches the shared GDApplication and its image cache from any context; the cast fails if the
 * application is not a GDApplication.
 */
package com.galvimex.asyncimageview;

import android.content.Context;

public class GDUtils {

	public static GDApplication getGDApplication(Context context) {
		return (GDApplication) context.getApplicationContext();
	}

	public static ImageCache getImageCache(Context context) {
		return getGDApplication(context).getImageCache();
	}
}
