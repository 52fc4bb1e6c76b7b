/*
 * Registers alerts for several teams of one competition with a GET request, then records each team
 * in the local cache. The team ids arrive as the comma-joined TEAM_IDS string from
 * RequestManagerHelper.getRegisterAllTeamsAlertBundle. getUrl puts that string into the URL
 * unchanged, and parseJson splits it back into ids. The response content is not checked:
 * RECEIVER_RESULT is always true.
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

public class RegisterAllTeamsAlertGSM extends BaseWorker {

    /**
     * The ten segments are: team id string, competition id, package name, UUID, GCM registration
     * id, the ACBUT, ACCARD, ACTEMP and ACCOM flags as 1 or 0, and the language code.
     */
    private static final String URL = "http://api.pushalerts.example/gsmsocceralertes/addallteam/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/1.ijson";

    public RegisterAllTeamsAlertGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        Bundle bundleResult = new Bundle();

        final boolean acBut = bundle.getBoolean(ACBUT);
        final boolean acTempBut = bundle.getBoolean(ACTEMP);
        final boolean acCom = bundle.getBoolean(ACCOM);

        bundleResult.putBoolean(RECEIVER_RESULT, true);

        String teamIdsStr = bundle.getString(RequestManagerHelper.TEAM_IDS);
        // "5,7" splits into "5" and "7", and each is saved. A piece that is not a number makes
        // Long.valueOf throw a NumberFormatException out of this method.
        String[] teamIdArray = teamIdsStr.split(",");

        for (int i = 0; i < teamIdArray.length; i++) {
            // Cached with false and then ACCOM, ACTEMP and ACBUT. The competition id and ACCARD
            // are not stored.
            CacheHelper.saveTeamAlert(mContext, Long.valueOf(teamIdArray[i]), false, acCom, acTempBut, acBut);
        }

        return bundleResult;
    }

    @Override
    public String getUrl(Bundle bundle) {
        String teamIds = bundle.getString(RequestManagerHelper.TEAM_IDS);
        // A missing key reads as 0 or false.
        long competitionId = bundle.getLong(RequestManagerHelper.COMPETITION_ID);
        final boolean acBut = bundle.getBoolean(ACBUT);
        final boolean acTempBut = bundle.getBoolean(ACTEMP);
        final boolean acCompo = bundle.getBoolean(ACCOM);
        final boolean acCard = bundle.getBoolean(ACCARD);

        String urlReturned = String.format(URL, teamIds, competitionId, mContext.getPackageName(),
                AlertHelper.getUUID(mContext), GCMRegistrar.getRegistrationId(mContext), acBut ? 1 : 0,
                acCard ? 1 : 0, acTempBut ? 1 : 0, acCompo ? 1 : 0, Locale.getDefault().getLanguage());

        return urlReturned;
    }

}
