/*
 * Builds the request address for removing a team alert and handles its reply. When the reply
 * parses as JSON, the worker marks the result as successful and removes that team's alert from the
 * local cache.
 */
package com.galvimex.andpush.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseWorker;
import com.galvimex.andpush.data.AlertHelper;
import com.galvimex.andpush.data.RequestManagerHelper;
import com.galvimex.andpush.db.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnRegisterTeamAlertGSM extends BaseWorker {

    private static final String UNREGISTER_TEAM_ALERT = "http://www.soccer-alerts.example/gsmsocceralertes/delteam/%s/%s/%s/1/1.ijson";

    public UnRegisterTeamAlertGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String fullResponse, Bundle params) {
        final Bundle result = new Bundle();
        try {
            // The parsed object is thrown away, so this only checks that the reply is valid JSON.
            // On a JSONException the returned bundle stays empty: RECEIVER_RESULT is absent and
            // the cache is left unchanged.
            new JSONObject(fullResponse);

            result.putBoolean(RequestManagerHelper.RECEIVER_RESULT, true);

            // Bundle.getLong gives 0 when TEAM_ID is missing.
            final long teamId = params.getLong(RequestManagerHelper.TEAM_ID);
            CacheHelper.removeTeamAlert(mContext, teamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getUrl(Bundle bundle) {
        long teamId = bundle.getLong(RequestManagerHelper.TEAM_ID);
        // The placeholders are filled in order with the team id, the device UUID from AlertHelper
        // and the package name.
        return String
                .format(UNREGISTER_TEAM_ALERT, String.valueOf(teamId), AlertHelper.getUUID(mContext),
                        mContext.getPackageName());
    }
}
