// Stand-in for Firebase Analytics: events and user properties are recorded in the log (tag
// "FirebaseAnalytics") while collection is enabled; there is no server.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;
	private boolean enabled = true;

	public static final class Param {
		public static final String VALUE = "value";
		public static final String CURRENCY = "currency";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		// Kept only in memory, while Firebase persists this setting across app launches.
		this.enabled = enabled;
	}

	public void logEvent(String name, Bundle params) {
		// Reserved prefixes such as firebase_ pass this check, though Firebase drops those names.
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
			Log.w(TAG, "invalid event name, dropped: " + name);
			return;
		}
		if (enabled) {
			StringBuilder text = new StringBuilder("event ").append(name);
			if (params != null) {
				for (String key : new TreeSet<String>(params.keySet())) {
					text.append(' ').append(key).append('=').append(params.get(key));
				}
			}
			Log.i(TAG, text.toString());
		}
	}

	public void setUserProperty(String name, String value) {
		if (enabled) {
			Log.i(TAG, "user property " + name + "=" + value);
		}
	}
}
