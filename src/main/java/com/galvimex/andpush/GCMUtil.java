/*
 * Turns incoming push intents into status-bar notifications and handles device registration with
 * GCM and with the app's server. The onMessage overloads fill in defaults and end in one core
 * method. That method parses the CONTENT extra into a PushAlert, picks the tap intent and the
 * sound through optional callbacks, and posts a notification under a random id.
 * onCreateHomeActivity either starts GCM registration or, when an id already exists, calls
 * onRegistered. onRegistered runs the server subscription on a background thread and records the
 * outcome through GCMPrefsHelper, so a failed attempt is retried on a later call.
 */
package com.galvimex.andpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMRegistrar;
import com.galvimex.andpush.workers.RegisterManualAlertsGSM;

import java.util.Random;

import org.json.JSONObject;

public class GCMUtil {

    /**
     * CONTENT names the intent extra that holds the JSON payload, and APS names the object inside
     * that payload which is handed to PushAlert.
     */
    public static final String APS = "aps";
    public static final String MSG = "msg";
    public static final String XID = "xid";
    public static final String CONTENT = "content";

    /**
     * Scheme prefix for the one-off data URI given to intents built by the callback.
     */
    private static final String FOOBAR = "foobar://";

    public static final String GCM_INTENT_SERVICE = "GCMIntentService";

    /**
     * Core handler that every other onMessage overload ends in. A largeIcon of -1 means no large
     * icon is set. Any exception is swallowed and nothing is posted, for example a missing CONTENT
     * extra, malformed JSON or a payload with no "aps" object.
     */
    public static void onMessage(Context context, Intent intent,
            Intent fallbackActivityIntent, int smallIcon, int largeIcon,
            NotificationSoundInterface notificationSoundInterface,
            NotificationIntentInterface notificationIntentInterface) {
        try {
            String rawMessage = intent.getStringExtra(CONTENT);
            JSONObject jsonMessage = new JSONObject(rawMessage);
            PushAlert pushAlert = new PushAlert(
                    jsonMessage.getJSONObject(APS));
            Intent intentAfterClick = null;
            if (notificationIntentInterface != null) {
                intentAfterClick = notificationIntentInterface
                        .getintentFromPushAlert(context, pushAlert);
                if (intentAfterClick != null) {
                    intentAfterClick.setData(Uri.parse(FOOBAR
                            + SystemClock.elapsedRealtime()));
                }
            }

            // When there is no callback, or the callback returns null, the fallback intent is used
            // as given, without a unique data URI.
            if (intentAfterClick == null) {
                intentAfterClick = fallbackActivityIntent;
            }

            // From Honeycomb on, the platform builder is used; older releases use the
            // support-library builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification notification;
                Notification.Builder notificationBuilder = new Notification.Builder(
                        context);
                notificationBuilder.setContentTitle(context
                        .getString(R.string.app_name));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(smallIcon);
                if (largeIcon != -1) {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(), largeIcon));
                }
                notificationBuilder.setContentText(pushAlert.alert);
                
                // The platform builder offers BigTextStyle only from Jelly Bean, so Honeycomb and
                // Ice Cream Sandwich devices show the text on a single line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(pushAlert.alert));
                }
                
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                        intentAfterClick, 0));

                // A custom sound is requested only when a sound callback exists and the alert
                // names a sound. If the callback returns a null URI, the notification falls back
                // to DEFAULT_ALL. When a custom sound is set, no defaults are applied, so default
                // vibration and lights are not requested either.
                if (notificationSoundInterface != null
                        && !TextUtils.isEmpty(pushAlert.sound)) {
                    Uri uri = notificationSoundInterface.getSoundFromName(context,
                            pushAlert);
                    if (uri != null) {
                        notificationBuilder.setSound(uri);
                    } else {
                        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                    }
                } else {
                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                }
                notification = notificationBuilder.getNotification();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // A random id keeps each new notification from replacing earlier ones, unless two
                // draws happen to match.
                notificationManager.notify(new Random().nextInt(),
                        notification);
            } else {
                Notification notification;
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                        context);
                notificationBuilder.setContentTitle(context
                        .getString(R.string.app_name));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(smallIcon);
                if (largeIcon != -1) {
                    notificationBuilder.setLargeIcon(BitmapFactory
                            .decodeResource(context.getResources(), largeIcon));
                }
                notificationBuilder.setContentText(pushAlert.alert);
                // Here the compat style is set without a version check; the support library leaves
                // it out on releases that cannot show it.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(pushAlert.alert));
                notificationBuilder
                        .setContentIntent(PendingIntent.getActivity(context, 0,
                                intentAfterClick, 0));

                if (notificationSoundInterface != null
                        && !TextUtils.isEmpty(pushAlert.sound)) {
                    Uri uri = notificationSoundInterface.getSoundFromName(context,
                            pushAlert);
                    if (uri != null) {
                        notificationBuilder.setSound(uri);
                    } else {
                        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                    }
                } else {
                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                }
                notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(new Random().nextInt(),
                        notification);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts a notification through the older constructor-and-fields API, using the
     * custom_notification layout. Its text is the notif_format string filled with the app name and
     * the alert, and it follows the same sound rules as onMessage.
     */
    private static void showCustomNotification(PushAlert push, int smallIcon,
            Context context,
            NotificationSoundInterface notificationSoundInterface,
            Intent intentAfterClick) {
        Notification myNotif = new Notification(smallIcon, push.alert,
                System.currentTimeMillis());
        RemoteViews myNotifView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification);
        myNotifView.setImageViewResource(R.id.image, smallIcon);

        SpannableString styledText = new SpannableString(context.getString(
                R.string.notif_format, context.getString(R.string.app_name),
                push.alert));
        // Makes bold the first characters, as many as the app name has, which covers the app name
        // only when notif_format puts it first.
        styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, context
                .getString(R.string.app_name).length(), 0);
        myNotifView.setTextViewText(R.id.text, styledText);
        myNotif.contentView = myNotifView;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intentAfterClick, 0);
        myNotif.contentIntent = pendingIntent;
        // The auto-cancel flag removes the notification once it is tapped.
        myNotif.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notificationSoundInterface != null
                && !TextUtils.isEmpty(push.sound)) {
            Uri uri = notificationSoundInterface.getSoundFromName(context, push);
            if (uri != null) {
                myNotif.sound = uri;
            } else {
                myNotif.defaults = Notification.DEFAULT_ALL;
            }
        } else {
            myNotif.defaults = Notification.DEFAULT_ALL;
        }

        NotificationManager myNotifMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        myNotifMan.notify(new Random().nextInt(),
                myNotif);
    }

    /**
     * The convenience overloads below build an explicit intent for the fallback activity class
     * where one is given. They pass -1 when no large icon is supplied and null for any callback
     * left out, then delegate to the core method.
     */
    public static void onMessage(Context context, Intent intent,
            Class fallbackActivityClass, int smallIcon, int largeIcon,
            NotificationSoundInterface notificationSoundInterface,
            NotificationIntentInterface notificationIntentInterface) {
        Intent intentAfterClick = new Intent(context, fallbackActivityClass);
        onMessage(context, intent, intentAfterClick, smallIcon, largeIcon,
                notificationSoundInterface, notificationIntentInterface);
    }

    public static void onMessage(Context context, Intent intent,
            Class fallbackActivityClass, int smallIcon,
            NotificationSoundInterface notificationSoundInterface,
            NotificationIntentInterface notificationIntentInterface) {
        Intent intentAfterClick = new Intent(context, fallbackActivityClass);
        onMessage(context, intent, intentAfterClick, smallIcon, -1,
                notificationSoundInterface, notificationIntentInterface);
    }

    public static void onMessage(Context context, Intent intent,
            Class fallbackActivityClass, int smallIcon, int largeIcon,
            NotificationSoundInterface notificationSoundInterface) {
        Intent intentAfterClick = new Intent(context, fallbackActivityClass);
        onMessage(context, intent, intentAfterClick, smallIcon, largeIcon,
                notificationSoundInterface, null);
    }

    public static void onMessage(Context context, Intent intent,
            Class fallbackActivityClass, int smallIcon, int largeIcon) {
        onMessage(context, intent, fallbackActivityClass, smallIcon, largeIcon,
                null);
    }

    public static void onMessage(Context context, Intent intent,
            Class fallbackActivityClass, int smallIcon) {
        onMessage(context, intent, fallbackActivityClass, smallIcon, -1, null);
    }

    public static void onMessage(Context context, Intent intent,
            Intent fallbackIntent, int smallIcon, int largeIcon) {
        onMessage(context, intent, fallbackIntent, smallIcon, largeIcon, null,
                null);
    }

    public static void onMessage(Context context, Intent intent,
            Intent fallbackIntent, int smallIcon) {
        onMessage(context, intent, fallbackIntent, smallIcon, -1, null, null);
    }

    /**
     * Subscribes the device with the app's server on an AsyncTask. A returned bundle whose
     * "result" is true marks the device registered. A null bundle or a false result marks the
     * attempt failed, so needToRetryToSubscribe stays true. A null context, or an exception inside
     * the task, leaves the stored state unchanged.
     */
    public static void onRegistered(final Context context, String regId) {

        try {

            new AsyncTask<Boolean, Boolean, Boolean>() {

                @Override
                protected Boolean doInBackground(Boolean... params) {
                    try {
                        if (context != null) {
                            RegisterManualAlertsGSM registerGSM = new RegisterManualAlertsGSM(
                                    context);

                            Bundle b = registerGSM.start(new Bundle());

                            if (b != null && b.getBoolean("result")) {

                                GCMPrefsHelper.responseReceived(context, true);

                            } else {

                                GCMPrefsHelper.responseReceived(context, false);

                            }

                            return true;
                        } else {
                            return false;
                        }

                    } catch (Exception e) {
                        return false;
                    }
                }
            }.execute();
        } catch (Exception e) {
        }

    }

    /**
     * Returns the platform's ANDROID_ID for this device, read the same way as
     * BasePostWorker.getUUID.
     */
    public static String getUUID(Context context) {

        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    /**
     * checkDevice throws when the device cannot use GCM, and the catch below swallows it, so
     * nothing else runs in that case.
     */
    public static void onCreateHomeActivity(final Context context,
            String senderId) {
        try {
            GCMRegistrar.checkDevice(context);
            final String regId = GCMRegistrar.getRegistrationId(context);
            // With no stored registration id, registration with senderId is started. With an id,
            // the server subscription is run again only while GCMPrefsHelper reports that it has
            // not succeeded.
            if (regId.equals("")) {
                GCMRegistrar.register(context, senderId);
            } else {
                if (GCMPrefsHelper.needToRetryToSubscribe(context)) {
                    onRegistered(context, regId);
                }
            }
        } catch (Exception e) {

        }
    }

}
