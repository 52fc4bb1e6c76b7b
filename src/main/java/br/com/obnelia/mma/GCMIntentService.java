/*
 * Receives push messages through the GCM base service and hands them to GCMUtil, with this service
 * as the callback that picks the screen each alert opens. Only alerts whose type is "msg", in any
 * letter case, get a NotificationActivity intent. Registration IDs are passed on to GCMUtil, while
 * errors and unregistration do nothing.
 */
package br.com.obnelia.mma;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.galvimex.andpush.GCMUtil;
import com.galvimex.andpush.NotificationIntentInterface;
import com.galvimex.andpush.PushAlert;

/**
 * @see GCMBaseIntentService
 */
@SuppressWarnings("javadoc")
public class GCMIntentService extends GCMBaseIntentService implements NotificationIntentInterface {

	/**
	 * Empty constructor.
	 */
	public GCMIntentService() {
		super("GCMIntentService");
	}

	@SuppressWarnings("unused")
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// This service chooses the screen of each alert; SplashActivity opens for the others. The
		// notification has the launcher icon and no large icon.
		GCMUtil.onMessage(context, intent, new Intent(context, SplashActivity.class), R.drawable.ic_launcher, -1, null, this);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		GCMUtil.onRegistered(context, registrationId);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	public Intent getintentFromPushAlert(Context context, PushAlert fromAlert) {
		Intent intentFromAlert = null;
		// A null alert, an empty type or any other type returns null instead of an intent.
		if ((fromAlert != null) && (!TextUtils.isEmpty(fromAlert.type)) && (fromAlert.type.equalsIgnoreCase("msg"))) {
			intentFromAlert = new Intent(this, NotificationActivity.class);
			// The alert goes in as a Parcelable extra, and NotificationActivity reads it back
			// under this same key.
			intentFromAlert.putExtra(NotificationActivity.EXTRA_ALERT, fromAlert);
		}
		return intentFromAlert;
	}
}
