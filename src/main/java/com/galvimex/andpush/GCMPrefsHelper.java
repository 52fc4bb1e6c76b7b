/*
 * Stores the server subscription state in private preferences as one int: -1 means no answer yet
 * or reset, 0 means the last attempt failed, and 1 means registered.
 */
package com.galvimex.andpush;

import android.content.Context;
import android.content.SharedPreferences;

public class GCMPrefsHelper {

	private static final String PREFS = "GCM_PREFS";
    private static final String IS_REGISTERED = "IS_REGISTERED";
    
    /**
     * Returns true for both -1 and 0, so a device that never got an answer and a device whose
     * attempt failed are both subscribed again.
     */
    public static boolean needToRetryToSubscribe(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	final int isRegistered = preferences.getInt(IS_REGISTERED, -1);
    	return isRegistered <= 0;
    }
    
    public static void responseReceived(Context context, boolean isRegistered) {
    	SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt(IS_REGISTERED, (isRegistered)?1:0);
    	// commit writes synchronously, so the state is saved before the caller's background task
    	// finishes.
    	editor.commit();
    }
    
    public static void reset(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt(IS_REGISTERED, -1);
    	editor.commit();
    }
    
}
