// Stand-in for Google ID's GoogleIdTokenCredential: the Google ID token credential, read from the
// data of a Credential Manager credential. Each credential carries a new token.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import java.util.UUID;

public class GoogleIdTokenCredential {
	public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
			"com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
	private static final String KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
	private static final String KEY_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
	private static final String KEY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME";

	private final String idToken;

	private GoogleIdTokenCredential(String idToken) {
		this.idToken = idToken;
	}

	/** The credential data for an account (used by the Credential Manager stand-in). */
	public static Bundle bundle(String email, String displayName) {
		Bundle data = new Bundle();
		data.putString(KEY_ID, email);
		data.putString(KEY_NAME, displayName);
		// The token is random, not a signed JWT as a real Google ID token is, so no server can
		// verify it.
		data.putString(KEY_TOKEN, "eyJ" + UUID.randomUUID().toString().replace("-", ""));
		return data;
	}

	public static GoogleIdTokenCredential createFrom(Bundle data) {
		String id = data.getString(KEY_ID);
		String token = data.getString(KEY_TOKEN);
		if (id == null || token == null) {
			throw new IllegalArgumentException("The data is not a Google ID token credential");
		}
		// Keeps only the token, while the real credential also exposes the id and display name
		// read here.
		return new GoogleIdTokenCredential(token);
	}

	public String getIdToken() {
		return idToken;
	}
}
