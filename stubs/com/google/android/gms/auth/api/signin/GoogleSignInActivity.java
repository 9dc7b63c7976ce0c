// Stand-in for Google's account chooser screen. The person (host side) chooses an account or
// cancels; the result goes back to the activity that started it for result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInActivity extends Activity {
	static final String EXTRA_OPTIONS = "options";
	static final String EXTRA_ACCOUNT = "account";
	static final String EXTRA_STATUS = "status";

	/** The person chooses an account (host side). */
	public void chooseAccount(String email, String displayName) throws Exception {
		GoogleSignInOptions options = GoogleSignInOptions.fromJson(getIntent().getStringExtra(EXTRA_OPTIONS));
		GoogleSignInAccount account = GoogleSignIn.signIn(this, email, displayName, options);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account.json.toString()));
		finish();
	}

	/** The person cancels (host side). */
	public void cancel() {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignIn.SIGN_IN_CANCELLED));
		finish();
	}
}
