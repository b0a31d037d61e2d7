// Stand-in for the Google Analytics for Android SDK's tracker,
// com.google.android.apps.analytics.GoogleAnalyticsTracker, which no registry serves. Nothing is sent
// anywhere: hits are kept in memory in a pending list, and dispatch() writes them to the log
// (android.util.Log) and clears the list.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	// like the SDK's local store, which keeps at most 1000 hits; older ones are dropped
	private static final int MAX_PENDING = 1000;

	private static GoogleAnalyticsTracker instance;

	private final List<String> pending = new ArrayList<String>();
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/**
	 * The context is ignored, whereas the SDK uses it to open the on-device store that keeps hits
	 * until dispatch.
	 */
	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackEvent(String category, String action, String label, int value) {
		add("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendEvent(String category, String action, String label, int value) {
		trackEvent(category, action, label, value);
	}

	public void trackPageView(String page) {
		add("page " + page);
	}

	public void trackScreen(String screen) {
		add("screen " + screen);
	}

	public void trackView(String view) {
		add("view " + view);
	}

	public synchronized void dispatch() {
		for (String hit : pending) {
			Log.d(TAG, accountId + ": " + hit);
		}
		pending.clear();
	}

	/** Ends the session; pending hits stay until the next dispatch(). */
	public synchronized void stopTracking() {
		Log.d(TAG, accountId + ": stopped, " + pending.size() + " hits pending");
	}

	private synchronized void add(String hit) {
		if (pending.size() >= MAX_PENDING) {
			pending.remove(0);
		}
		pending.add(hit);
	}
}
