/*
 * Holds shared-preference key names and reads the device's ANDROID_ID from secure settings for use
 * as a per-device identifier.
 */
package br.com.obnelia.mma.helpers;

import android.content.Context;
import android.provider.Settings;

public class PrefsHelper {

	public final static String PREFS = "PREFS";
	public final static String FAV_DIALOG = "FAV_DIALOG";
	public final static String FAV_DIALOG_BIS = "FAV_DIALOG_BIS";

	public static String getUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
