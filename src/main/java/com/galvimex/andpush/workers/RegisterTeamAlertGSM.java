/*
 * Registers alerts for one team in a competition with a GET request and records the team in the
 * local cache. Both methods read TEAM_ID and the flag keys from the bundle built by
 * RequestManagerHelper.getRegisterTeamAlertBundle. getUrl also reads COMPETITION_ID and raises
 * negative values to 0 before formatting. The response body is ignored, and RECEIVER_RESULT is
 * always true.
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

public class RegisterTeamAlertGSM extends BaseWorker {

    /**
     * The ten segments are: team id, competition id, package name, UUID, GCM registration id, the
     * ACBUT, ACCARD, ACTEMP and ACCOM flags, and the language code.
     */
    private final static String REGISTER_TEAM_ALERT = "http://api.pushalerts.example/gsmsocceralertes/addteam/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/1.ijson";

    public RegisterTeamAlertGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        Bundle bundleResult = new Bundle();

        final boolean acBut = bundle.getBoolean(ACBUT);
        final boolean acTempBut = bundle.getBoolean(ACTEMP);
        final boolean acCom = bundle.getBoolean(ACCOM);

        bundleResult.putBoolean(RECEIVER_RESULT, true);
        final long teamId = bundle.getLong(RequestManagerHelper.TEAM_ID);
        // Cached with false and then ACCOM, ACTEMP and ACBUT. The competition id and ACCARD are
        // not stored.
        CacheHelper.saveTeamAlert(mContext, teamId, false, acCom, acTempBut, acBut);

        return bundleResult;
    }

    @Override
    public String getUrl(Bundle bundle) {
        final long teamId = bundle.getLong(RequestManagerHelper.TEAM_ID);
        long competitionId = bundle.getLong(RequestManagerHelper.COMPETITION_ID);
        // Any negative id is sent as 0, so -1 becomes 0, while zero and positive ids pass
        // unchanged. A missing key already reads as 0.
        if(competitionId < 0) {
            competitionId = 0;
        }
        final boolean acBut = bundle.getBoolean(ACBUT);
        final boolean acTempBut = bundle.getBoolean(ACTEMP);
        final boolean acCompo = bundle.getBoolean(ACCOM);
        final boolean acCard = bundle.getBoolean(ACCARD);

        String urlReturned = String.format(REGISTER_TEAM_ALERT, teamId, competitionId, mContext.getPackageName(),
                AlertHelper.getUUID(mContext), GCMRegistrar.getRegistrationId(mContext), acBut ? 1 : 0,
                acCard ? 1 : 0, acTempBut ? 1 : 0, acCompo ? 1 : 0, Locale.getDefault().getLanguage());

        return urlReturned;
    }

}
