// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in account with the tokens of
// its sign-in.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
	final JSONObject json;

	GoogleSignInAccount(String text) throws JSONException {
		json = new JSONObject(text);
	}

	public String getId() {
		return json.optString("id");
	}

	/**
	 * A missing email gives an empty string here, where Google's class gives null.
	 */
	public String getEmail() {
		return json.optString("email");
	}

	public String getDisplayName() {
		return json.optString("displayName", null);
	}

	public String getIdToken() {
		return json.optString("idToken", null);
	}

	public String getServerAuthCode() {
		return json.optString("serverAuthCode", null);
	}

	public Uri getPhotoUrl() {
		return json.has("photoUrl") ? Uri.parse(json.optString("photoUrl")) : null;
	}
}
