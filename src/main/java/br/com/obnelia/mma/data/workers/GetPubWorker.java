/*
 * Fetches ad settings from a fixed address and copies parts of the "ads" object into flat Bundle
 * keys. These are the splash display time, the portrait URL of each splash entry, and the banner's
 * portrait image and click URLs. The steps run in that order inside one try, so a missing field
 * ends parsing there, and only the keys already written are returned.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPubWorker extends BaseJsonObjectWorker {

	private final String URL_PUB = "http://m.app.portal.example/aplicativo/portal/mma/publicidade/?plataforma=android";
	
	private final String ADS = "ads";
	private final String URLS = "urls";
	private final String URL = "url";
	private final String BANNER = "banner";
	private final String SPLASH = "splash";
	private final String TIME = "time";
	private final String IMAGE = "image";
	private final String PORTRAIT = "portrait";
	private final String CLICK = "click";
	
	private Context mContext;
	
	public GetPubWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		try{
			JSONObject ads = obj.getJSONObject(ADS);
			
			ArrayList<String> splash_urls = new ArrayList<String>();
			JSONObject splash = ads.getJSONObject(SPLASH);
			// Written before the URLs are read, so this key can be present while "splash_urls" is
			// not.
			params.putInt("splash_pub_timeout", splash.getInt(TIME));
			JSONArray urls = splash.getJSONArray(URLS);
			for (int i=0; i<urls.length(); i++){
				// Only the portrait variant of each splash entry is kept.
				splash_urls.add(urls.getJSONObject(i).getString(PORTRAIT));
			}
			params.putStringArrayList("splash_urls", splash_urls);
			
			// banner.url holds an image object and a click object, and each supplies its own
			// portrait string.
			JSONObject banner_url = ads.getJSONObject(BANNER).getJSONObject(URL);
			params.putString("banner_url", banner_url.getJSONObject(IMAGE).getString(PORTRAIT));
			params.putString("banner_click", banner_url.getJSONObject(CLICK).getString(PORTRAIT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		return URL_PUB;
	}
}
