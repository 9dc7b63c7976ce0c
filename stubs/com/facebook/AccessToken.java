// Stand-in for the Facebook SDK's AccessToken: the token of the last login, kept on the device.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
	private final String token;
	private final String userId;
	private final long expires;

	public AccessToken(String token, String userId, long expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	static SharedPreferences store() {
		return FacebookSdk.getApplicationContext().getSharedPreferences("facebook_login", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null before the SDK is initialized, while the Facebook SDK's call throws
	 * FacebookSdkNotInitializedException.
	 */
	public static AccessToken getCurrentAccessToken() {
		if (!FacebookSdk.isInitialized()) {
			return null;
		}
		String text = store().getString("token", null);
		try {
			if (text == null) {
				return null;
			}
			JSONObject json = new JSONObject(text);
			return new AccessToken(json.getString("token"), json.getString("userId"), json.getLong("expires"));
		} catch (JSONException e) {
			return null;
		}
	}

	public static void setCurrentAccessToken(AccessToken token) {
		try {
			store().edit().putString("token", token == null ? null : new JSONObject().put("token", token.token)
					.put("userId", token.userId).put("expires", token.expires).toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expires;
	}
}
