/*
 * Keeps decoded bitmaps in memory, keyed by URL plus sample size. Each bitmap is held through a
 * SoftReference, so the garbage collector may reclaim it under pressure. The constructor registers
 * the cache with the application for low-memory callbacks, and every callback empties the whole
 * map.
 */
package com.galvimex.asyncimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache implements GDApplication.OnLowMemoryListener {
    private final HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();

    public ImageCache(Context context) {
        GDUtils.getGDApplication(context).registerOnLowMemoryListener(this);
    }

    public static ImageCache from(Context context) {
        return GDUtils.getImageCache(context);
    }

    private static int getIdOptions(BitmapFactory.Options options) {
        // This is the key suffix. For example, "a.png" with inSampleSize 2 becomes "a.png2", and
        // null options add "0".
        return (options != null) ? options.inSampleSize : 0;
    }

    public Bitmap get(String url, BitmapFactory.Options options) {
        final String idKey = url + getIdOptions(options);
        SoftReference<Bitmap> reference = mSoftCache.get(idKey);
        if (reference == null) {
            return null;
        }

        Bitmap bitmap = reference.get();
        // A reference the collector has cleared is dropped from the map, and the caller gets null
        // as for a miss.
        if (bitmap == null) {
            mSoftCache.remove(idKey);
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap, BitmapFactory.Options options) {
        final String idKey = url + getIdOptions(options);
        mSoftCache.put(idKey, new SoftReference<Bitmap>(bitmap));
    }

    public void flush() {
        mSoftCache.clear();
    }

    @Override
    public void onLowMemoryReceived() {
        Log.i("ImageCache", "onLowMemoryReceived");
        flush();
    }
}
