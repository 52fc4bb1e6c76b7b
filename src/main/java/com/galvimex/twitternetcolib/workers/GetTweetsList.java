/*
 * Builds the lists/statuses request URL for the list named by LIST_SLUG and
 * LIST_OWNER_SCREEN_NAME, and parses the JSON array reply into TwitterUpdate objects under
 * "result". There is no page-based URL: without max_id or since_id, the request sends only the
 * slug, the owner and per_page. The limit is sent as per_page.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.galvimex.twitternetcolib.bo.TwitterUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTweetsList extends BaseTwitterWorker {

    private static final String GET_TWITTER_LIST_TIMELINE = "https://api.twitter.com/1.1/lists/statuses.json?slug=%s&owner_screen_name=%s&per_page=%s&include_entities=true&include_rts=true";
    private static final String GET_TWITTER_LIST_TIMELINE_MAX_ID = "https://api.twitter.com/1.1/lists/statuses.json?slug=%s&owner_screen_name=%s&max_id=%s&per_page=%s&include_entities=true&include_rts=true";
    private static final String GET_TWITTER_LIST_TIMELINE_SINCE_ID = "https://api.twitter.com/1.1/lists/statuses.json?slug=%s&owner_screen_name=%s&since_id=%s&per_page=%s&include_entities=true&include_rts=true";
    
	public GetTweetsList(Context mContext) {
		super(mContext);
	}

	@Override
	public String getUrl(Bundle bundle) {
		final String listSlug= bundle.getString("LIST_SLUG");
        final String ownerScreenName= bundle.getString("LIST_OWNER_SCREEN_NAME");
		final int limit = bundle.getInt("limit");
		// Paging works as in the timeline workers: max_id 1000 is sent as 999, and an absent
		// max_id gives -2, so since_id is tried next.
		final long maxId = bundle.getLong("max_id", -1) - 1;
		final long sinceId = bundle.getLong("since_id", -1);
		if (maxId > 0) {
			return String.format(GET_TWITTER_LIST_TIMELINE_MAX_ID, listSlug, ownerScreenName, maxId, limit);			
		} else if (sinceId > 0) {
			return String.format(GET_TWITTER_LIST_TIMELINE_SINCE_ID, listSlug, ownerScreenName, sinceId, limit);			
		}
		return String.format(GET_TWITTER_LIST_TIMELINE, listSlug, ownerScreenName, limit);
	}

	@Override
	public Bundle parseJson(String resultData, Bundle bundle) {		
		final Bundle result = new Bundle();

		try {			
			final JSONArray list = new JSONArray(resultData);
			// An empty array, or a reply that fails to parse, returns a bundle without the result
			// key, so readers of that key must allow for it being absent.
			if (list == null || list.length() == 0) {
				return result;
			}			
			final ArrayList<TwitterUpdate> updates = new ArrayList<TwitterUpdate>();
			for (int i = 0; i<list.length(); i++) {				
					updates.add(new TwitterUpdate(list.getJSONObject(i)));				
			}
			result.putParcelableArrayList("result", updates);
		} catch (JSONException e) {}
		return result;
	}

}
