// Stand-in for Firebase's FirebaseApp: the default app, initialized from the app's resources the
// first time it is asked for (the real SDK does that at process start).
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
	private static FirebaseApp defaultApp;
	private final Context applicationContext;
	private final FirebaseOptions options;

	private FirebaseApp(Context applicationContext, FirebaseOptions options) {
		this.applicationContext = applicationContext;
		this.options = options;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		Context app = context.getApplicationContext();
		// A different application context replaces the default app, while Firebase keeps the first
		// one.
		if (defaultApp == null || defaultApp.applicationContext != app) {
			FirebaseOptions options = FirebaseOptions.fromResource(app);
			defaultApp = options == null ? null : new FirebaseApp(app, options);
		}
		return defaultApp;
	}

	public static synchronized List<FirebaseApp> getApps(Context context) {
		List<FirebaseApp> apps = new ArrayList<FirebaseApp>();
		// Here getApps initializes the default app, while Firebase's getApps only lists the apps.
		if (initializeApp(context) != null) {
			apps.add(defaultApp);
		}
		return apps;
	}

	public static synchronized FirebaseApp getInstance() {
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return defaultApp;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
