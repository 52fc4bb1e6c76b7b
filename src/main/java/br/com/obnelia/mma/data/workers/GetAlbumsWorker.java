/*
 * Fetches an index of photo albums grouped by day and turns it into Bundle entries for the caller.
 * getUrl fills the requested size into the query. parseJson walks the "feeds" object one day key
 * at a time, in descending string order. Each day's albums are stored under that day's own key,
 * all albums go in one flat list under "result", and the ordered day keys go under "indexes". A
 * JSONException stops the walk early, but whatever was gathered up to that point is still
 * returned.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Album;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlbumsWorker extends BaseJsonObjectWorker {
	
	/**
	 * The single %s receives the item count from getUrl.
	 */
	private final String URL = "http://m.app.portal.example/aplicativo/portal/placar/ufc/fotos/indice/?plataforma=android&formatto=json&tamanho=%s";
	private final String FEEDS = "feeds";
	
	public GetAlbumsWorker(Context context) {
		super(context);
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		// The "feeds" object's keys are dates and its values arrays of albums. No "feeds" object,
		// or one without days, gives an empty list.
		JSONObject all_albums = obj.optJSONObject(FEEDS);
		JSONArray json_indexes = all_albums == null || all_albums.names() == null ? new JSONArray() : all_albums.names();
		ArrayList<String> indexes = new ArrayList<String>();
		ArrayList<Album> albums_list = new ArrayList<Album>();
		try {
			for(int n = 0; n < json_indexes.length(); n++){
				indexes.add(json_indexes.getString(n));
			}
			// Sorting and then reversing gives descending string order, e.g. keys "b", "a", "c"
			// come out as "c", "b", "a".
			Collections.sort(indexes);
			Collections.reverse(indexes);
			for (String date: indexes){
				JSONArray json_oneDayAlbums = all_albums.getJSONArray(date);
				ArrayList<Album> oneDayAlbums = new ArrayList<Album>();
				for (int i=0; i<json_oneDayAlbums.length(); i++){
					Album album = new Album(json_oneDayAlbums.getJSONObject(i));
					oneDayAlbums.add(album);
					albums_list.add(album);
				}
				// The per-day list is keyed by the same string placed in "indexes", so a caller
				// can look up one day's albums by reading that list.
				params.putParcelableArrayList(date, oneDayAlbums);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These puts sit after the try, so both entries are stored even when parsing stopped
		// partway.
		params.putStringArrayList("indexes", indexes);
		params.putParcelableArrayList("result", albums_list);
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		// Falls back to 20 when the caller put no "limit".
		int limit = params.getInt("limit", 20);
		return String.format(URL, limit);
	}

}
