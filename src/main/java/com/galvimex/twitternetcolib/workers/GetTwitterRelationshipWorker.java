/*
 * Looks up relationships for a set of screen names by joining them, comma separated, into one
 * friendships/lookup URL. It parses the JSON array reply into TwitterRelationship objects.
 * parseJson writes the list into the bundle it receives and returns that same bundle.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.galvimex.twitternetcolib.bo.TwitterRelationship;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTwitterRelationshipWorker extends BaseTwitterWorker {
	    
	private final String URL = "https://api.twitter.com/1.1/friendships/lookup.json?screen_name=%1$s";
	private final String SCREEN_NAME_WITH_COMA = ",%1$s";

	public GetTwitterRelationshipWorker(Context mContext) {
		super(mContext);
	}
	
	@Override
	public Bundle parseJson(String resultData, Bundle bundle) {
		try {
			JSONArray jsonArray = new JSONArray(resultData);
			ArrayList<TwitterRelationship> twitterRelationship = new ArrayList<TwitterRelationship>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
		        // optJSONObject gives null for an element that is not an object, and that null is
		        // passed to the TwitterRelationship constructor.
		        twitterRelationship.add(new TwitterRelationship(jsonArray.optJSONObject(i)));
			}			
			bundle.putParcelableArrayList("result", twitterRelationship);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	@Override
	public String getUrl(Bundle bundle) {
		final StringBuilder screenName = new StringBuilder();
	    final ArrayList<String> screenNames = bundle.getStringArrayList("screenNames");
	    
	    // Names are joined with commas, so [a, b, c] gives a,b,c. A missing or empty list leaves
	    // screen_name empty in the URL.
	    if (screenNames != null && screenNames.size() > 0) {
	    	screenName.append(screenNames.get(0));
	        for (int i = 1; i < screenNames.size(); i++) {
	        	screenName.append(String.format(SCREEN_NAME_WITH_COMA, screenNames.get(i)));
	        }
	    }
	    return String.format(URL, screenName.toString());
	}
	
}
