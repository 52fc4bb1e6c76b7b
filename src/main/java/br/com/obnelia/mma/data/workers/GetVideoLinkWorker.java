/*
 * Fetches the JSON at the payload's video_url and returns the same payload with that JSON's url
 * field copied under result, or null when the field is absent.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import org.json.JSONObject;

public class GetVideoLinkWorker extends BaseJsonObjectWorker {

	public GetVideoLinkWorker(Context ctx) {
		super(ctx);
	}

	/** The link service answers {"url": stream}; the stream goes under "result". */
	@Override
	public Bundle parseJson(JSONObject obj, Bundle payload) {
		String stream = obj.optString("url", null);
		if (stream == null)
			return null;
		payload.putString("result", stream);
		return payload;
	}

	
	@Override
	public String getUrl(Bundle payload) {
		return payload.getString("video_url");
	}

}
