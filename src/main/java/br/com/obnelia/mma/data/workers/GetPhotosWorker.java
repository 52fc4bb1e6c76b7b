/*
 * Loads one album's photos from the address the caller passes as "url_album" and returns them as a
 * Photo list under "result", in feed order.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Photo;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotosWorker extends BaseJsonObjectWorker {
	
	private final String ALBUM = "album";
	private final String PHOTOS = "photos";
	
	public GetPhotosWorker(Context context) {
		super(context);
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		JSONObject album = obj.optJSONObject(ALBUM);
		// The response is expected to hold an "album" object that contains a "photos" array.
		JSONArray all_photos = album.optJSONArray(PHOTOS);
		
		ArrayList<Photo> photos_list = new ArrayList<Photo>();
		try {
			for (int i=0; i<all_photos.length(); i++){
				Photo photo = new Photo(all_photos.getJSONObject(i));
				// Inserting at i equals appending, because i matches the list size on every pass.
				photos_list.add(i, photo);
			}
		} catch (JSONException e) {
			// A bad photo entry ends the loop, and the photos before it are still returned.
			e.printStackTrace();
		}
		params.putParcelableArrayList("result", photos_list);
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		return params.getString("url_album");
	}

}
