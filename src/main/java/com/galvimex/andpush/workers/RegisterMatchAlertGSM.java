/*
 * Registers alerts for a single match with a GET request and records it in the local cache. Both
 * methods read MATCH_ID as a single long plus the flag keys, which matches
 * RequestManagerHelper.getRegisterMatchAlertBundle. That builder sets no ACCARD, so the card
 * segment is sent as 0. The response body is ignored, and RECEIVER_RESULT is always true.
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

public class RegisterMatchAlertGSM extends BaseWorker {

    /**
     * The nine segments are: match id, package name, UUID, GCM registration id, the ACBUT, ACCARD,
     * ACTEMP and ACCOM flags, and the language code.
     */
    private final static String REGISTER_MATCH_ALERT = "http://api.pushalerts.example/gsmsocceralertes/addmatch/%s/%s/%s/%s/%s/%s/%s/%s/%s/1.ijson";

    public RegisterMatchAlertGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        Bundle bundleResult = new Bundle();
        bundleResult.putBoolean(RECEIVER_RESULT, true);

        final boolean acBut = bundle.getBoolean(ACBUT);
        final boolean acTempBut = bundle.getBoolean(ACTEMP);
        final boolean acCom = bundle.getBoolean(ACCOM);

        // getLong returns 0 when the key is missing or holds a long array, as it does in the batch
        // bundles.
        final long matchId = bundle.getLong(RequestManagerHelper.MATCH_ID);
        CacheHelper.saveMatchAlert(mContext, matchId, false, acCom, acTempBut, acBut);

        return bundleResult;
    }

    @Override
    public String getUrl(Bundle bundle) {
        final long matchId = bundle.getLong(RequestManagerHelper.MATCH_ID);
        final boolean acBut = bundle.getBoolean(ACBUT);
        final boolean acTempBut = bundle.getBoolean(ACTEMP);
        final boolean acCom = bundle.getBoolean(ACCOM);
        final boolean acCard = bundle.getBoolean(ACCARD);

        // Each flag becomes 1 or 0. With only ACBUT true and an English locale, the URL ends in
        // /1/0/0/0/en/1.ijson.
        String urlReturned = String.format(REGISTER_MATCH_ALERT, matchId, mContext.getPackageName(),
                AlertHelper.getUUID(mContext), GCMRegistrar.getRegistrationId(mContext), acBut ? 1 : 0,
                acCard ? 1 : 0, acTempBut ? 1 : 0, acCom ? 1 : 0, Locale.getDefault().getLanguage());

        return urlReturned;
    }

}
