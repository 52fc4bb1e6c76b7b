/*
 * Builds the user_timeline request URL for the screen name in twitterName using the bundle's
 * paging fields. It parses the reply into TwitterUpdate objects under "result". When the reply is
 * not a JSON array, it is read as an error object, and the first error's message and code are
 * returned instead.
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.helpers.DataUtil;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTweets extends BaseTwitterWorker {

    private static final String GET_TWITTER_TIMELINE = "https://api.twitter.com/1.1/statuses/user_timeline.json?include_entities=true&include_rts=true&screen_name=%s&page=%s&count=%s";
    private static final String GET_TWITTER_TIMELINE_MAX_ID = "https://api.twitter.com/1.1/statuses/user_timeline.json?include_entities=true&include_rts=true&screen_name=%s&max_id=%s&count=%s";
    private static final String GET_TWITTER_TIMELINE_SINCE_ID = "https://api.twitter.com/1.1/statuses/user_timeline.json?include_entities=true&include_rts=true&screen_name=%s&since_id=%s&count=%s";
    private static final String ERRORS = "errors";

    public GetTweets(Context mContext) {
        super(mContext);
    }

    @Override
    public String getUrl(Bundle bundle) {       
        final String screenName = bundle.getString("twitterName");
        final int limit = bundle.getInt("limit");
        // page is 0 when the bundle has no page key.
        final int page = bundle.getInt("page");      
        // max_id is lowered by one, so 1000 is sent as 999. Without the key the value is -2, the
        // test below fails, and since_id or else page chooses the URL.
        final long maxId = bundle.getLong("max_id", -1) - 1;
        final long sinceId = bundle.getLong("since_id", -1);
        if (maxId > 0) {
            return String.format(GET_TWITTER_TIMELINE_MAX_ID, screenName, maxId, limit);           
        } else if (sinceId > 0) {
            return String.format(GET_TWITTER_TIMELINE_SINCE_ID, screenName, sinceId, limit);  
        }
        return String.format(GET_TWITTER_TIMELINE, screenName, page, limit);
    }

    @Override
    public Bundle parseJson(String resultData, Bundle bundle) {
        final Bundle result = new Bundle();

        try {           
            final JSONArray list = new JSONArray(resultData);
            if (list == null || list.length() == 0) {
                return result;
            }           
            final ArrayList<TwitterUpdate> updates = new ArrayList<TwitterUpdate>();
            for (int i = 0; i<list.length(); i++) {
                // If an element is not a JSON object, getJSONObject throws and the catch below
                // runs. Since the text is an array, the error parse fails too, and the bundle
                // comes back empty.
                updates.add(new TwitterUpdate(list.getJSONObject(i)));
            }
            result.putParcelableArrayList("result", updates);
        } catch (JSONException e) {
            try {
                JSONObject json = new JSONObject(resultData);
                // Only the first entry of the errors array is copied, through DataUtil helpers
                // that read its message and code fields.
                if (json.has(ERRORS)) {
                    JSONArray array = json.getJSONArray(ERRORS);
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        result.putString("message", DataUtil.manageString(object, "message"));
                        result.putInt("code",  DataUtil.manageInt(object, "code"));
                    }
                }
            } catch (JSONException e2){}           
        }
        return result;
    }

}
