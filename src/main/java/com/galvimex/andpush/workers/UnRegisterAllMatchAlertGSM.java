/*
 * Removes alerts for one or more matches. getUrl sends the comma-joined ids together with the
 * device UUID and package name. parseJson, once the response parses as JSON, marks success and
 * removes each match from the cache. MATCH_ID is read as a long array, which is what
 * RequestManagerHelper.getUnregisterMatchAlertBundle stores even for a single match.
 */
package com.galvimex.andpush.workers;

import static com.galvimex.andpush.data.RequestManagerHelper.RECEIVER_RESULT;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseWorker;
import com.galvimex.andpush.data.AlertHelper;
import com.galvimex.andpush.data.RequestManagerHelper;
import com.galvimex.andpush.db.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnRegisterAllMatchAlertGSM extends BaseWorker {

    private final static String UNREGISTER_ALL_MATCH_ALERT = "http://api.pushalerts.example/gsmsocceralertes/delallmatch/%s/%s/%s/1.ijson";

    public UnRegisterAllMatchAlertGSM(Context context) {
        super(context);

    }

    private final static String COMMA = ",";

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        Bundle bundleResult = new Bundle();
        try {

            // only checks that the response is valid JSON
            new JSONObject(json);

            // Reached only after a successful parse. If parsing fails, the result bundle stays
            // empty and no cache entry is removed.
            bundleResult.putBoolean(RECEIVER_RESULT, true);

            final long[] matchsIds = bundle.getLongArray(RequestManagerHelper.MATCH_ID);
            // The array must be present: only JSONException is caught here, so a null array would
            // throw out of the method.
            for (long matchId : matchsIds) {
                CacheHelper.removeMatchAlert(mContext, matchId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundleResult;
    }

    @Override
    public String getUrl(Bundle bundle) {
        final long[] matchsIds = bundle.getLongArray(RequestManagerHelper.MATCH_ID);

        // Puts commas between ids with none trailing, so {3, 8, 9} gives "3,8,9".
        String ids = new String();
        for (int i = 0; i < matchsIds.length; i++) {
            ids += String.valueOf(matchsIds[i]);
            if (i != matchsIds.length - 1) {
                ids += COMMA;
            }
        }

        String urlReturned = String.format(UNREGISTER_ALL_MATCH_ALERT, ids, AlertHelper.getUUID(mContext),
                mContext.getPackageName());

        return urlReturned;
    }

}
