/*
 * Stores string results keyed by URL in the DATADROID_CACHE table of the app's content provider.
 * saveInCache writes a row with the result and the current timestamp, and getResultFromCache reads
 * them back as a Bundle, or returns null when the URL has no row.
 */
package com.foxykeep.datadroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.foxykeep.datadroid.helpers.TimeAgoHelper;

public class CacheHelper {

    public static Uri getUri(Context context, String cacheUrl) {

        return Uri.parse("content://" + DatabaseProvider.getAuthority(context) + "/" + cacheUrl);
    }

    public static void saveInCache(Context context, String url, String result) {
        // A null or empty URL is ignored, so no row is ever written without a key.
        if (TextUtils.isEmpty(url))
            return;
        ContentValues cv = new ContentValues();
        cv.put("result", result);
        cv.put("url", url);
        cv.put("timestamp", TimeAgoHelper.getCurrentTimestamp());

        Cursor cache = context.getContentResolver().query(getUri(context, "DATADROID_CACHE"), DBHelper.PARAMS_CACHE, "url = ?", new String[] { url }, null);
        // The query decides between insert and update, so saving the same URL twice replaces its
        // row instead of adding one. A null cursor counts as no match.
        if (cache == null || cache.getCount() == 0) {
            context.getContentResolver().insert(getUri(context, "DATADROID_CACHE"), cv);
        } else {
            context.getContentResolver().update(getUri(context, "DATADROID_CACHE"), cv, "url = ?", new String[] { url });
        }
        if (cache != null) {
            cache.close();
        }
    }

    public static Bundle getResultFromCache(Context context, final String url) {
        Bundle map = null;
        Cursor cache = context.getContentResolver().query(getUri(context, "DATADROID_CACHE"), DBHelper.PARAMS_CACHE, "url = ?", new String[] { url }, null);
        if (cache != null && cache.getCount() != 0) {
            // Only the first matching row is read.
            cache.moveToFirst();
            final String json = cache.getString(cache.getColumnIndex("result"));
            map = new Bundle();
            map.putString("json", json);
            map.putLong("timestamp", cache.getLong(cache.getColumnIndex("timestamp")));
            cache.close();
        } else if (cache != null) {
            cache.close();
        }

        return map;
    }
}
