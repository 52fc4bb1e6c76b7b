/*
 * Builds a Twitter user-search URL from a Bundle's query, page and limit, and turns the reply, a
 * top-level JSON array of users, into TwitterUser objects under "result", with the query echoed
 * back.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.bo.TwitterUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchUsers extends BaseTwitterWorker {

    private static final String SEARCH_USERS_URL = "https://api.twitter.com/1.1/users/search.json?q=%s&page=%s&count=%s&include_entities=true";

    public SearchUsers(Context mContext) {
        super(mContext);
    }

    /**
     * The query is percent-encoded. A missing "page" or "limit" reads as 0.
     */
    @Override
    public String getUrl(Bundle bundle) {
        String query = TwitterUtils.encode(bundle.getString("query"));
        int limit = bundle.getInt("limit");
        int page = bundle.getInt("page");
        return String.format(SEARCH_USERS_URL, query, page, limit);
    }

    @Override
    public Bundle parseJson(String jsonData, Bundle extras) {
        final Bundle resultBundle = new Bundle();
        // The query comes back with the users, so the caller can tell which search they answer.
        resultBundle.putString("query", extras.getString("query"));
        try {
            // The reply must be a bare array; an object reply, or any entry that fails to parse,
            // throws, and the Bundle then holds only the query.
            final JSONArray timeline = new JSONArray(jsonData);
            // An empty array also returns just the query.
            if (timeline != null && timeline.length() != 0) {
                final ArrayList<TwitterUser> twitterUsers = new ArrayList<TwitterUser>();
                for (int i = 0; i < timeline.length(); i++) {
                    twitterUsers.add(new TwitterUser(timeline.getJSONObject(i)));
                }
                resultBundle.putParcelableArrayList("result", twitterUsers);
                return resultBundle;
            }
        } catch (JSONException exception) {

        }
        return resultBundle;
    }
}
