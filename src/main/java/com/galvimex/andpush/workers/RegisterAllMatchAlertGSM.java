/*
 * Registers alerts for several matches in one GET request, then records each match in the local
 * cache. getUrl and parseJson both read the MATCH_ID long array and the flag keys from the bundle
 * built by RequestManagerHelper.getRegisterAllMatchBundle. The response body is not inspected:
 * parseJson sets RECEIVER_RESULT to true and saves every listed match.
 */
package com.galvimex.andpush.workers;

import static com.galvimex.andpush.data.RequestManagerHelper.ACBUT;
import static com.galvimex.andpush.data.RequestManagerHelper.ACCARD;
import static com.galvimex.andpush.data.RequestManagerHelper.ACCOM;
import static com.galvimex.andpush.data.RequestManagerHelper.ACTEMP;
import static com.galvimex.andpush.data.RequestManagerHelper.RECEIVER_RESULT;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseWorker;
import com.google.android.gcm.GCMRegistrar;
import com.galvimex.andpush.data.AlertHelper;
import com.galvimex.andpush.data.RequestManagerHelper;
import com.galvimex.andpush.db.CacheHelper;

import java.util.Locale;

public class RegisterAllMatchAlertGSM extends BaseWorker {

    private final static String COMMA = ",";

    /**
     * The nine segments, in order, are: comma-joined match ids, package name, device UUID, GCM
     * registration id, the ACBUT, ACCARD, ACTEMP and ACCOM flags as 1 or 0, and the language code.
     */
    private final static String REGISTER_ALL_MATCH_ALERT = "http://api.pushalerts.example/gsmsocceralertes/addallmatch/%s/%s/%s/%s/%s/%s/%s/%s/%s/1.ijson";

    public RegisterAllMatchAlertGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        // The json argument is never read, so the result is true whenever this method runs.
        Bundle bundleResult = new Bundle();
        bundleResult.putBoolean(RECEIVER_RESULT, true);

        final boolean acBut = bundle.getBoolean(ACBUT, false);
        final boolean acTempBut = bundle.getBoolean(ACTEMP, false);
        final boolean acCom = bundle.getBoolean(ACCOM, false);

        final long[] matchsIds = bundle.getLongArray(RequestManagerHelper.MATCH_ID);
        // Each id is saved with false and then ACCOM, ACTEMP and ACBUT. ACCARD goes into the URL
        // but is not cached.
        for (long matchId : matchsIds) {
            CacheHelper.saveMatchAlert(mContext, matchId, false, acCom, acTempBut, acBut);
        }

        return bundleResult;
    }

    @Override
    public String getUrl(Bundle bundle) {
        final long[] matchsIds = bundle.getLongArray(RequestManagerHelper.MATCH_ID);
        final boolean acBut = bundle.getBoolean(ACBUT, false);
        final boolean acTempBut = bundle.getBoolean(ACTEMP, false);
        final boolean acCom = bundle.getBoolean(ACCOM, false);
        final boolean acCard = bundle.getBoolean(ACCARD, false);

        // Puts commas between ids but not after the last, so {12, 34} gives "12,34" and a single
        // id gives no comma.
        String ids = new String();
        for (int i = 0; i < matchsIds.length; i++) {
            ids += String.valueOf(matchsIds[i]);
            if (i != matchsIds.length - 1) {
                ids += COMMA;
            }
        }

        String urlReturned = String.format(REGISTER_ALL_MATCH_ALERT, ids, mContext.getPackageName(),
                AlertHelper.getUUID(mContext), GCMRegistrar.getRegistrationId(mContext),
                acBut ? 1 : 0, acCard ? 1 : 0, acTempBut ? 1 : 0, acCom ? 1 : 0, Locale.getDefault().getLanguage());

        return urlReturned;
    }

}
