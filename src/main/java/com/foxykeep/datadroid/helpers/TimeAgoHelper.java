package com.foxykeep.datadroid.helpers;

import android.content.Context;
import android.text.format.DateUtils;

public class TimeAgoHelper {

	public static long getCurrentTimestamp() {
		return System.currentTimeMillis();
	}

	/** "5 minutes ago", "3 hours ago", "2 days ago", in the device's language. */
	public static String inWordsMillis(Context context, long millis) {
		return DateUtils.getRelativeTimeSpanString(millis, getCurrentTimestamp(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
