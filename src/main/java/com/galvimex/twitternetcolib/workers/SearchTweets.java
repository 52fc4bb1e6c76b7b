/*
 * Builds Twitter search request URLs from a Bundle and turns the JSON reply into a result Bundle.
 * getUrl reads "query" and "limit", plus either "max_id" to page back to older tweets or
 * "since_id" to fetch newer ones. parseJson returns a list of TwitterUpdate objects under
 * "result", or the first API error's "message" and "code", or an empty Bundle when the reply has
 * neither.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.helpers.DataUtil;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTweets extends BaseTwitterWorker {

    private static final String SEARCH_TWEETS_URL_SINCE_ID = "https://api.twitter.com/1.1/search/tweets.json?q=%s&include_entities=true&include_rts=true&since_id=%s&count=%s&result_type=recent";
    private static final String SEARCH_TWEETS_URL_MAX_ID = "https://api.twitter.com/1.1/search/tweets.json?q=%s&include_entities=true&include_rts=true&max_id=%s&count=%s&result_type=recent";
    private static final String SEARCH_TWEETS_URL = "https://api.twitter.com/1.1/search/tweets.json?q=%s&include_entities=true&include_rts=true&page=%s&count=%s&result_type=recent";
    private static final String RESULTS = "statuses";
    private static final String ERRORS = "errors";

    public SearchTweets(Context mContext) {
        super(mContext);
    }

    @Override
    public String getUrl(Bundle bundle) {
        String query = bundle.getString("query");
        try {
            // Percent-encodes the query so spaces and symbols survive in the q parameter; if
            // encoding fails, the raw query is used.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        int limit = bundle.getInt("limit");
        // One is subtracted because Twitter's max_id is inclusive, so the tweet the caller already
        // holds is left out: max_id 500 requests max_id=499. A missing key gives -2 and a max_id
        // of 1 gives 0; both fall to the since_id URL, where a missing since_id reads as 0.
        long maxId = bundle.getLong("max_id", -1) - 1;
        long sinceId = bundle.getLong("since_id", 0);
        return maxId > 0 ? String.format(SEARCH_TWEETS_URL_MAX_ID, query, maxId, limit) :
                String.format(SEARCH_TWEETS_URL_SINCE_ID, query, sinceId, limit);
    }

    @Override
    public Bundle parseJson(String jsonData, Bundle extras) {
        final Bundle resultBundle = new Bundle();
        try {
            JSONObject obj = new JSONObject(jsonData);
            // A "statuses" array with at least one entry yields the list; an empty array gives an
            // empty Bundle.
            if (obj.has(RESULTS)) {
                final JSONArray timeline = obj.getJSONArray(RESULTS);
                if (timeline != null && timeline.length() != 0) {
                    final ArrayList<TwitterUpdate> twitterUpdates = new ArrayList<TwitterUpdate>();
                    for (int i = 0; i < timeline.length(); i++) {
                        twitterUpdates.add(new TwitterUpdate(timeline.getJSONObject(i)));
                    }
                    resultBundle.putParcelableArrayList("result", twitterUpdates);
                    return resultBundle;
                }
            } else if (obj.has(ERRORS)) {
                // Only the first error in the array is reported.
                final JSONArray timeline = obj.getJSONArray(ERRORS);
                if (timeline != null && timeline.length() > 0) {
                    final JSONObject error = timeline.getJSONObject(0);
                    resultBundle.putString("message", DataUtil.manageString(error, "message"));
                    resultBundle.putInt("code", DataUtil.manageInt(error, "code"));
                }
            }
        } catch (JSONException exception) {

        }
        // On malformed JSON the Bundle keeps whatever was stored before the exception; a failure
        // while building the list leaves it empty, because the list is stored only after every
        // entry has parsed.
        return resultBundle;
    }
}
