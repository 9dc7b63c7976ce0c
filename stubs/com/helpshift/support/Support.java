// Stand-in for the Helpshift SDK's Support API: the show calls open the stand-in's support screen
// (SupportScreen) with what they were given; breadcrumbs, user and device token are kept; the
// notification count is the support messages that came by push and are not yet seen.
package com.helpshift.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.helpshift.Core;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Support implements Core.ApiProvider {
	private static final String TAG = "Helpshift";
	private static final int MAX_BREADCRUMBS = 100;
	private static final Support INSTANCE = new Support();

	public enum EnableContactUs { ALWAYS, NEVER, AFTER_VIEWING_FAQS, AFTER_MARKING_ANSWER_UNHELPFUL }

	public static Support getInstance() {
		return INSTANCE;
	}

	/** The SDK's kept state: keys and config of the install, user, token, breadcrumbs, unread count. */
	public static final class State {
		private static Application application;

		public static synchronized void install(Application app, String apiKey, String domain, String appId, Map<?, ?> config) {
			application = app;
			put("install.apiKey", apiKey).put("install.domain", domain).put("install.appId", appId)
					.put("install.config", String.valueOf(config)).apply();
		}

		public static synchronized Application application() {
			return application;
		}

		public static synchronized boolean installed() {
			return application != null;
		}

		private static SharedPreferences prefs() {
			return application.getSharedPreferences("helpshift", Context.MODE_PRIVATE);
		}

		public static synchronized String get(String key) {
			return application == null ? null : prefs().getString(key, null);
		}

		public static synchronized Edit put(String key, String value) {
			return new Edit().put(key, value);
		}

		/** Changes that apply only once the SDK is installed, as the SDK ignores calls before. */
		public static final class Edit {
			private final Map<String, String> changes = new HashMap<String, String>();

			public Edit put(String key, String value) {
				changes.put(key, value);
				return this;
			}

			public void apply() {
				synchronized (State.class) {
					if (application == null) {
						Log.w(TAG, "not installed, ignored: " + changes.keySet());
						return;
					}
					SharedPreferences.Editor editor = prefs().edit();
					for (Map.Entry<String, String> e : changes.entrySet()) {
						editor.putString(e.getKey(), e.getValue());
					}
					editor.commit();
				}
			}
		}
	}

	private static void show(Activity activity, String screen, String id, Map config) {
		if (!State.installed()) {
			Log.w(TAG, "show " + screen + " before install, ignored");
			return;
		}
		Intent intent = new Intent(activity, SupportScreen.class).putExtra("screen", screen).putExtra("id", id);
		if (config != null) {
			intent.putExtra("config", (Serializable) new HashMap<Object, Object>(config));
		}
		activity.startActivity(intent);
		if ("conversation".equals(screen)) {
			State.put("unread", "0").apply();
		}
	}

	public static void showConversation(Activity activity) {
		show(activity, "conversation", null, null);
	}

	public static void showConversation(Activity activity, Map config) {
		show(activity, "conversation", null, config);
	}

	public static void showFAQs(Activity activity) {
		show(activity, "faqs", null, null);
	}

	public static void showFAQs(Activity activity, Map config) {
		show(activity, "faqs", null, config);
	}

	public static void showFAQSection(Activity activity, String sectionPublishId) {
		show(activity, "section", sectionPublishId, null);
	}

	public static void showFAQSection(Activity activity, String sectionPublishId, Map config) {
		show(activity, "section", sectionPublishId, config);
	}

	public static void showSingleFAQ(Activity activity, String publishId) {
		show(activity, "faq", publishId, null);
	}

	public static void showSingleFAQ(Activity activity, String publishId, Map config) {
		show(activity, "faq", publishId, config);
	}

	public static void leaveBreadCrumb(String breadCrumb) {
		try {
			String kept = State.get("breadcrumbs");
			JSONArray crumbs = kept == null ? new JSONArray() : new JSONArray(kept);
			crumbs.put(breadCrumb);
			while (crumbs.length() > MAX_BREADCRUMBS) {
				crumbs.remove(0);
			}
			State.put("breadcrumbs", crumbs.toString()).apply();
		} catch (JSONException e) {
			Log.e(TAG, "breadcrumbs unreadable", e);
		}
	}

	public static void clearBreadCrumbs() {
		State.put("breadcrumbs", null).apply();
	}

	public static Integer getNotificationCount() {
		String unread = State.get("unread");
		return unread == null ? 0 : Integer.valueOf(unread);
	}

	public static void setUserIdentifier(String userIdentifier) {
		State.put("user.id", userIdentifier).apply();
	}
}
