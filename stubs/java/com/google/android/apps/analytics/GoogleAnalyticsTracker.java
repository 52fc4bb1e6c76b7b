/*
 * Stand-in for the Google Analytics SDK v1 tracker (com.google.android.apps.analytics), which no
 * package registry serves. Analytics is an outside service: this keeps the pages and events it
 * is given, so they can be read back, and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public final List<String> pageViews = new ArrayList<String>();
	public final List<String> events = new ArrayList<String>();
	public String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(category + "|" + action + "|" + label + "|" + value);
	}

	public synchronized void stopSession() {
	}
}
