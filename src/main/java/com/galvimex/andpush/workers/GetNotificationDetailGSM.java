/*
 * Worker that builds the detail address from the package name, the device id and the pushed
 * alert's id. It then reads the reply's "flux" object and puts its "content" text into the request
 * bundle it returns.
 */
package com.galvimex.andpush.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;
import com.galvimex.andpush.PushAlert;
import com.galvimex.andpush.data.AlertHelper;
import com.galvimex.andpush.data.RequestManagerHelper;

import org.json.JSONObject;

/**
 * Fetches the full text (HTML) of a pushed message, named by the id of the PushAlert under
 * "ALERT". Returns it under "result".
 */
public class GetNotificationDetailGSM extends BaseJsonObjectWorker {

    private final static String NOTIFICATION_DETAIL = "http://api.pushalerts.example/alerteandroid/notification/%s/%s/%s.ijson";
    private static final String FLUX = "flux";
    private static final String CONTENT = "content";

    public GetNotificationDetailGSM(Context context) {
        super(context);
    }

    @Override
    public String getUrl(Bundle bundle) {
        PushAlert alert = bundle.getParcelable(RequestManagerHelper.ALERT);
        return String.format(NOTIFICATION_DETAIL, mContext.getPackageName(), AlertHelper.getUUID(mContext),
                alert == null ? "" : alert.xid);
    }

    @Override
    public Bundle parseJson(JSONObject json, Bundle bundle) {
        JSONObject flux = json.optJSONObject(FLUX);
        // A reply lacking "flux" gives null instead of a bundle, which WorkerService's cache path
        // ends as a failure.
        if (flux == null)
            return null;
        // optString gives an empty text instead of throwing when "content" is missing; the
        // caller's own bundle is filled and returned.
        bundle.putString(RequestManagerHelper.RECEIVER_RESULT, flux.optString(CONTENT));
        return bundle;
    }
}
