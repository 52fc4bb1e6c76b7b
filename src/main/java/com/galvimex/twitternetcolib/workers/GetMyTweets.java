/*
 * Builds the home-timeline request URL from the paging fields in a bundle, and turns the JSON
 * array reply into TwitterUpdate objects stored under "result". max_id takes precedence over
 * since_id. With neither key present, the page number is used.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.galvimex.twitternetcolib.bo.TwitterUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetMyTweets extends BaseTwitterWorker {
	
	private static final String GET_TWITTER_TIMELINE = "https://api.twitter.com/1.1/statuses/home_timeline.json?include_entities=true&include_my_retweet=1&page=%s&count=%s";
	private static final String GET_TWITTER_TIMELINE_MAX_ID = "https://api.twitter.com/1.1/statuses/home_timeline.json?include_entities=true&include_my_retweet=1&max_id=%s&count=%s";
	private static final String GET_TWITTER_TIMELINE_SINCE_ID = "https://api.twitter.com/1.1/statuses/home_timeline.json?include_entities=true&include_my_retweet=1&since_id=%s&count=%s";

	public GetMyTweets(Context mContext) {
		super(mContext);
	}

	@Override
	public String getUrl(Bundle bundle) {
				
		final int limit = bundle.getInt("limit");
		final int page = bundle.getInt("page");		
		// One is subtracted from max_id, so 1000 is sent as 999. An absent key gives -1 minus 1,
		// which is -2 and fails the test below; a max_id of 1 becomes 0 and fails it too.
		final long maxId = bundle.getLong("max_id", -1) - 1;
		final long sinceId = bundle.getLong("since_id", -1);
		if (maxId > 0) {
			return String.format(GET_TWITTER_TIMELINE_MAX_ID, maxId, limit);
		} else if (sinceId > 0) {
			return String.format(GET_TWITTER_TIMELINE_SINCE_ID, sinceId, limit);
		}
		return String.format(GET_TWITTER_TIMELINE, page, limit);
	}

	@Override
	public Bundle parseJson(String resultData, Bundle bundle) {
		final Bundle result = new Bundle();

		try {			
			final JSONArray list = new JSONArray(resultData);
			// An empty array returns an empty bundle without a result key. A reply that is not a
			// JSON array also ends with that empty bundle.
			if (list == null || list.length() == 0) {
				return result;
			}			
			final ArrayList<TwitterUpdate> updates = new ArrayList<TwitterUpdate>();
			for (int i = 0; i<list.length(); i++) {
				// A tweet whose parsing throws is left out, and the others are kept.
				try {
					updates.add(new TwitterUpdate(list.getJSONObject(i)));
				} catch (Exception e) {}
			}
			result.putParcelableArrayList("result", updates);
		} catch (JSONException e) {}
		return result;
	}

}
