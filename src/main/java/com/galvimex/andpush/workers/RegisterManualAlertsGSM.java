/*
 * Registers the device for manual alerts by POSTing form fields to a fixed URL, then records the
 * outcome. getParams sends the GCM registration id, language code, package name and device UUID.
 * parseJson reports success only when the flux object has valid equal to 1 and the top level has
 * an ok key; in that case it sets the manual-alerts flag through AlertHelper. Unlike the other
 * workers, it writes the result into the incoming bundle instead of a new one.
 */
package com.galvimex.andpush.workers;

import static com.galvimex.andpush.data.RequestManagerHelper.RECEIVER_RESULT;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.helpers.DataUtil;
import com.foxykeep.datadroid.interfaces.BasePostWorker;
import com.google.android.gcm.GCMRegistrar;
import com.galvimex.andpush.data.AlertHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterManualAlertsGSM extends BasePostWorker {

    private static final String REGISTER_URL = "http://api.pushalerts.example/alerteandroid/register.ijson";

    /**
     * Bracketed keys sent as the POST field names.
     */
    private static final String DATA_TOKEN = "data[alert_token]";
    private static final String DATA_LANGUE = "Apps_lang[apps_lng_iso2]";
    private static final String DATA_PACKAGE_NAME = "data[Applis][u_key]";
    private static final String DATA_UDID = "data[Devices][u_key]";

    /**
     * JSON keys checked in the registration response.
     */
    private static final String VALID = "valid";
    private static final String FLUX = "flux";
    private static final String OK = "ok";

    private static final String TAG = "RegisterManualAlertsGSM";

    public RegisterManualAlertsGSM(Context context) {
        super(context);
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        // Any exception, malformed JSON included, is swallowed. The bundle is then returned
        // without RECEIVER_RESULT being set here.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject fluxObject = jsonObject.optJSONObject(FLUX);
            int val = DataUtil.manageInt(fluxObject, VALID);

            // Both conditions must hold. Any other valid value, or a missing ok key, gives false
            // and leaves the manual-alerts flag unchanged.
            if (val == 1) {
                if (jsonObject.has(OK)) {
                    bundle.putBoolean(RECEIVER_RESULT, true);
                    AlertHelper.setManualAlerts(mContext, true);
                } else {
                    bundle.putBoolean(RECEIVER_RESULT, false);
                }
            } else {
                bundle.putBoolean(RECEIVER_RESULT, false);
            }
        } catch (Exception e) {
        }

        return bundle;
    }

    @Override
    public String getUrl(Bundle bundle) {
        // A constant address: all request data travels in the POST body built by getParams.
        return REGISTER_URL;
    }

    @Override
    public List<NameValuePair> getParams(Bundle bundle) {

        // Read when the parameters are built, so the request sends whatever registration id
        // GCMRegistrar holds at that moment.
        String token = GCMRegistrar.getRegistrationId(mContext);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(DATA_TOKEN, token));
        nameValuePairs.add(new BasicNameValuePair(DATA_LANGUE, Locale.getDefault().getLanguage()));
        nameValuePairs.add(new BasicNameValuePair(DATA_PACKAGE_NAME, mContext.getPackageName()));
        nameValuePairs.add(new BasicNameValuePair(DATA_UDID, AlertHelper.getUUID(mContext)));

        return nameValuePairs;
    }
}
