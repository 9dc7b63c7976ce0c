// Stand-in for the Facebook SDK's own screen, used for login and for game requests. The person
// (host side) logs in, sends the request to friends, cancels, or meets an error; the result goes
// back to the activity that started it for result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class FacebookActivity extends Activity {
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_REQUEST_ID = "requestId";
	public static final String EXTRA_RECIPIENTS = "recipients";

	/** The person logs in (host side): a new token for this login, valid for 60 days. */
	public void logIn(String name) {
		setResult(RESULT_OK, new Intent()
				.putExtra(EXTRA_TOKEN, "EAAB" + UUID.randomUUID().toString().replace("-", ""))
				.putExtra(EXTRA_USER_ID, Long.toString(Math.abs(UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() % 100000000000L)))
				.putExtra(EXTRA_NAME, name));
		finish();
	}

	/** The person sends the game request to these friends (host side). */
	public void sendRequest(String... recipients) {
		setResult(RESULT_OK, new Intent()
				.putExtra(EXTRA_REQUEST_ID, Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L)))
				.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>(Arrays.asList(recipients))));
		finish();
	}

	/** The person closes the screen (host side). */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** The screen meets an error, such as no network (host side). */
	public void fail(String message) {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, message));
		finish();
	}
}
