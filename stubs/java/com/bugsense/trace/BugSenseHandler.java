/*
 * Stand-in for the BugSense crash-reporting SDK (com.bugsense.trace), which no package registry
 * serves. Crash reporting is an outside service: this only records that a session was started.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static String sApiKey;

	public static void initAndStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
	}
}
