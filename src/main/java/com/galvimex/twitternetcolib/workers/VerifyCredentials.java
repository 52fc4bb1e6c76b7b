/*
 * Fetches the signed-in account from a fixed URL, saves its screen name through TwitterUtils and
 * returns the user as a TwitterUser under "result".
 */
package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.bo.TwitterUser;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCredentials extends BaseTwitterWorker {

    private static final String URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    public VerifyCredentials(Context mContext) {
        super(mContext);
    }

    @Override
    public String getUrl(Bundle bundle) {
        // The Bundle is ignored, since the request takes no parameters.
        return URL;
    }

    @Override
    public Bundle parseJson(String jsonData, Bundle extras) {
        final Bundle resultBundle = new Bundle();
        try {
            final JSONObject obj = new JSONObject(jsonData);
            final TwitterUser twitterUser = new TwitterUser(obj);
            // The screen name is saved only when the reply parsed; on a JSONException nothing is
            // saved and the Bundle comes back empty.
            TwitterUtils.saveScreenName(mContext, twitterUser.screen_name);
            resultBundle.putParcelable("result", twitterUser);
        } catch (JSONException exception) {

        }
        return resultBundle;
    }
}
