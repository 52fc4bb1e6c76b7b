/*
 * Fetches a video index whose feeds object maps day keys to arrays of videos, and fills the
 * payload from it. Each day's Video list goes under its own key, the keys go under indexes, and
 * all videos go into one list under result. Keys are ordered by descending string comparison, and
 * result follows that order.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Video;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideosWorker extends BaseJsonObjectWorker {

	final private String URL = "http://m.app.example/aplicativo/app/placar/ufc/videos/indice/?plataforma=android&formatto=json&tamanho=%s";
	final private String FEEDS = "feeds";
	
	public GetVideosWorker(Context ctx) {
		super(ctx);
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle payload) {
		JSONObject json_feeds = obj.optJSONObject(FEEDS);
	
		// No "feeds" object, or one without days, gives an empty list.
		JSONArray json_indexes = json_feeds == null || json_feeds.names() == null ? new JSONArray() : json_feeds.names();
		ArrayList<String> indexes= new ArrayList<String>();
		ArrayList<Video> videos_list = new ArrayList<Video>();
		
		try {
			for(int n = 0; n < json_indexes.length(); n++)
			{
			    indexes.add(json_indexes.getString(n));
			}
			// This is string order, not numeric: keys "9" and "10" sort to "10","9" and reverse to
			// "9","10".
			Collections.sort(indexes);
			Collections.reverse(indexes);

			for(String date : indexes) {
				JSONArray json_oneDayVideos = json_feeds.getJSONArray(date);
				ArrayList<Video> oneDayVideos = new ArrayList<Video>();
				
				for(int i=0; i<json_oneDayVideos.length(); i++) {
					Video video = new Video(json_oneDayVideos.getJSONObject(i));
					oneDayVideos.add(video);
					// Appending keeps the days in the order of indexes, each day in feed order:
					// days B then A give b0,b1,a0,a1.
					videos_list.add(video);
				}
				payload.putParcelableArrayList(date, oneDayVideos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		payload.putStringArrayList("indexes", indexes);
		payload.putParcelableArrayList("result", videos_list);
		return payload;
	}

	
	@Override
	public String getUrl(Bundle payload) {
		// Defaults to 20 when limit is absent; the value fills the tamanho parameter.
		int limit = payload.getInt("limit", 20);
		return String.format(URL, limit);
	}

}
