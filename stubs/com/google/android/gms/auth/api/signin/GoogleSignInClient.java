// Stand-in for Google sign-in's GoogleSignInClient. Signed out at first; silent sign-in succeeds
// only after a sign-in on the sign-in screen (with new tokens each time); sign-out clears it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final Context context;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Context context, GoogleSignInOptions options) {
		this.context = context.getApplicationContext();
		this.options = options;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
		if (last == null) {
			return Task.forException(new ApiException(new Status(GoogleSignIn.SIGN_IN_REQUIRED, "sign in required")));
		}
		try {
			return Task.forResult(GoogleSignIn.signIn(context, last.getEmail(), last.getDisplayName(), options));
		} catch (org.json.JSONException e) {
			return Task.forException(e);
		}
	}

	public Intent getSignInIntent() {
		return new Intent(context, GoogleSignInActivity.class).putExtra(GoogleSignInActivity.EXTRA_OPTIONS, options.toJson());
	}

	public Task<Void> signOut() {
		GoogleSignIn.signOut(context);
		return Task.forResult(null);
	}
}
