// Stand-in for Google sign-in's GoogleSignIn. The device keeps the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class GoogleSignIn {
	static final int SIGN_IN_REQUIRED = 4;
	static final int INTERNAL_ERROR = 8;
	static final int SIGN_IN_CANCELLED = 12501;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(context, options);
	}

	static SharedPreferences device(Context context) {
		return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String text = device(context).getString("account", null);
		try {
			return text == null ? null : new GoogleSignInAccount(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** A sign-in of the account (email, name) with these options: new tokens, kept as the last account. */
	static GoogleSignInAccount signIn(Context context, String email, String displayName, GoogleSignInOptions options)
			throws JSONException {
		JSONObject account = new JSONObject()
				.put("id", UUID.nameUUIDFromBytes(email.getBytes()).toString())
				.put("email", email)
				.put("displayName", displayName)
				.put("photoUrl", "https://lh3.googleusercontent.example/" + UUID.nameUUIDFromBytes(email.getBytes()));
		// Unlike Google's sign-in, the ID token and server auth code made here are only random
		// strings, so a server cannot verify the token or exchange the code with Google.
		if (options.idTokenClientId != null) {
			account.put("idToken", "eyJ" + UUID.randomUUID().toString().replace("-", ""));
		}
		if (options.serverClientId != null) {
			account.put("serverAuthCode", "4/" + UUID.randomUUID().toString().replace("-", ""));
		}
		device(context).edit().putString("account", account.toString()).commit();
		return new GoogleSignInAccount(account.toString());
	}

	static void signOut(Context context) {
		device(context).edit().remove("account").commit();
	}

	/** The sign-in screen's result: the account, or a failure with the screen's status code. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null) {
			return Task.forException(new ApiException(new Status(INTERNAL_ERROR, "no result from the sign-in screen")));
		}
		String account = data.getStringExtra(GoogleSignInActivity.EXTRA_ACCOUNT);
		if (account == null) {
			int code = data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS, INTERNAL_ERROR);
			return Task.forException(new ApiException(new Status(code, code == SIGN_IN_CANCELLED ? "sign in cancelled" : "sign in failed")));
		}
		try {
			return Task.forResult(new GoogleSignInAccount(account));
		} catch (JSONException e) {
			return Task.forException(new ApiException(new Status(INTERNAL_ERROR, e.getMessage())));
		}
	}
}
