package com.galvimex.andpush.data;

import android.content.Context;

import com.galvimex.andpush.GCMUtil;

public class AlertHelper {

    private static final String PREFS = "ALERT_PREFS";
    private static final String MANUAL_ALERTS = "MANUAL_ALERTS";

    /** The device id sent to the push-alerts server, the same as GCMUtil's. */
    public static String getUUID(Context context) {
        return GCMUtil.getUUID(context);
    }

    /** Whether the device is registered for the manual (editorial) alerts. */
    public static void setManualAlerts(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(MANUAL_ALERTS, enabled).commit();
    }
}
