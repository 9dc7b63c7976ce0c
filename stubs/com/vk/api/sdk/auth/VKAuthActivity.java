// Stand-in for the VK SDK's login screen. The person (host side) signs in as a user, cancels,
// or meets an error; a sign-in makes a new token.
package com.vk.api.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

/**
 * Performs no login itself: a result is set only when signIn, cancel or fail is called from
 * outside. The VK SDK's login screen signs the user in through the VK app or a web page.
 */
public class VKAuthActivity extends Activity {
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_ERROR = "error";

	/** The person signs in (host side). */
	public void signIn(long userId) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "vk1." + UUID.randomUUID().toString().replace("-", ""))
				.putExtra(EXTRA_USER_ID, userId));
		finish();
	}

	/** The person cancels (host side). */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** The screen meets an error (host side). */
	public void fail(String error) {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, error));
		finish();
	}
}
