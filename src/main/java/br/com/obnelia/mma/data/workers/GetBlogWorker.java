/*
 * Loads blog posts grouped by day and flattens them into Bundle entries. Every day key goes under
 * "indexes" in descending string order, each day's posts go under that day's own key, and all
 * posts go in one list under "result". Unlike the news worker, getUrl reads nothing from params.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Noticia;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBlogWorker extends BaseJsonObjectWorker {

	private final String URL = "http://m.app.portal.example/aplicativo/portal/placar/ufc/blog/?plataforma=android";
	private final String FEEDS = "feeds";
	
	public GetBlogWorker(Context context) {
		super(context);
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		JSONObject all_noticias = obj.optJSONObject(FEEDS);
		// No "feeds" object, or one without days, gives an empty list.
		JSONArray json_indexes = all_noticias == null || all_noticias.names() == null ? new JSONArray() : all_noticias.names();
		ArrayList<String> indexes = new ArrayList<String>();
		ArrayList<Noticia> noticias_list = new ArrayList<Noticia>();
		try {
			for(int n = 0; n < json_indexes.length(); n++){
				indexes.add(json_indexes.getString(n));
			}
			// Sort then reverse: keys "a", "c", "b" become "c", "b", "a".
			Collections.sort(indexes);
			Collections.reverse(indexes);
			for (String date: indexes){
				JSONArray json_oneDayNoticias = all_noticias.getJSONArray(date);
				ArrayList<Noticia> oneDayNoticias = new ArrayList<Noticia>();
				for (int i=0; i<json_oneDayNoticias.length(); i++){
					Noticia noticia = new Noticia(json_oneDayNoticias.getJSONObject(i));
					oneDayNoticias.add(noticia);
					noticias_list.add(noticia);
				}
				// One list per day, keyed by the day string found in "indexes".
				params.putParcelableArrayList(date, oneDayNoticias);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Stored after the try, so partial results survive a JSONException.
		params.putParcelableArrayList("result", noticias_list);
		params.putStringArrayList("indexes", indexes);
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		// The URL has no placeholders, so formatting returns it as written.
		return String.format(URL);
	}

}
