// Stand-in for Fyber's entry class: start keeps the app id, user and security token; an offer
// wall request fills only after start.
package com.fyber;

import android.app.Activity;

public class Fyber {
	public static final String RELEASE_VERSION_STRING = "8.22.0-standin";
	private static final java.util.Map<android.content.Context, Settings> started = new java.util.WeakHashMap<android.content.Context, Settings>();

	/** What start configured. */
	public static final class Settings {
		public final String appId;
		public final String userId;
		public final String securityToken;

		Settings(String appId, String userId, String securityToken) {
			this.appId = appId;
			this.userId = userId;
			this.securityToken = securityToken;
		}
	}

	private final String appId;
	private final android.content.Context app;
	private String userId;
	private String securityToken;

	private Fyber(String appId, android.content.Context app) {
		this.appId = appId;
		this.app = app;
	}

	public static Fyber with(String appId, Activity activity) {
		if (appId == null || appId.isEmpty() || activity == null) {
			throw new IllegalArgumentException("an app id and an activity are required");
		}
		return new Fyber(appId, activity.getApplicationContext());
	}

	public Fyber withUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public Fyber withSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}

	public Settings start() {
		synchronized (Fyber.class) {
			Settings settings = new Settings(appId, userId, securityToken);
			started.put(app, settings);
			return settings;
		}
	}

	/** What start configured in this app, or null before start. */
	public static synchronized Settings getSettings(android.content.Context context) {
		return started.get(context.getApplicationContext());
	}
}
