// Stand-in for the Facebook SDK's FacebookSdk: the app id and the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public interface InitializeCallback {
		void onInitialized();
	}

	private static String applicationId;
	private static Context applicationContext;

	public static synchronized void setApplicationId(String id) {
		applicationId = id;
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}

	public static void sdkInitialize(Context context, InitializeCallback callback) {
		if (applicationId == null || applicationId.isEmpty()) {
			throw new FacebookException("A valid Facebook app id must be set before initializing the SDK.");
		}
		synchronized (FacebookSdk.class) {
			applicationContext = context.getApplicationContext();
		}
		if (callback != null) {
			callback.onInitialized();
		}
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	static synchronized Context getApplicationContext() {
		if (applicationContext == null) {
			throw new FacebookException("The SDK has not been initialized.");
		}
		return applicationContext;
	}

	public static String getSdkVersion() {
		// A fixed text in this stub, where the SDK returns the version number of its own release.
		return "stand-in";
	}
}
