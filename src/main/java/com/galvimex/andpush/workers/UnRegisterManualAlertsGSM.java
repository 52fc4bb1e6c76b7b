/*
 * Unregisters the device from manual alerts with a GET request that carries the package name and
 * the device UUID. parseJson reports success only when the flux object has valid equal to 1 and
 * the top level has an ok key; in that case it clears the manual-alerts flag through AlertHelper.
 * It returns a new bundle, which stays empty if parsing throws.
 */
package com.galvimex.andpush.workers;

import static com.galvimex.andpush.data.RequestManagerHelper.RECEIVER_RESULT;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.helpers.DataUtil;
import com.foxykeep.datadroid.interfaces.BaseWorker;
import com.galvimex.andpush.data.AlertHelper;

import org.json.JSONObject;

public class UnRegisterManualAlertsGSM extends BaseWorker {

    private static final String UNREGISTER_ALERT = "http://api.pushalerts.example/alerteandroid/unregister/%s/%s.ijson";

    private static final String VALID = "valid";
    private static final String FLUX = "flux";
    private static final String OK = "ok";

    public UnRegisterManualAlertsGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        Bundle bundleResult = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject fluxObject = jsonObject.optJSONObject(FLUX);
            int val = DataUtil.manageInt(fluxObject, VALID);

            // Both conditions must hold. Any other outcome gives false and leaves the
            // manual-alerts flag as it was.
            if (val == 1) {
                if (jsonObject.has(OK)) {
                    bundleResult.putBoolean(RECEIVER_RESULT, true);
                    AlertHelper.setManualAlerts(mContext, false);
                } else {
                    bundleResult.putBoolean(RECEIVER_RESULT, false);
                }
            } else {
                bundleResult.putBoolean(RECEIVER_RESULT, false);
            }
        } catch (Exception e) {
        }

        return bundleResult;
    }

    @Override
    public String getUrl(Bundle bundle) {
        // The package name comes first and the UUID second, giving
        // .../unregister/<package>/<uuid>.ijson.
        return String.format(UNREGISTER_ALERT, mContext.getPackageName(), AlertHelper.getUUID(mContext));
    }

}
