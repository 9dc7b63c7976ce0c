// Stand-in for the OK SDK's screens: login, posting, invite and suggest. The person (host side)
// signs in (or confirms the post or invitation), cancels, or meets an error; the result goes
// back to the activity that started it for result.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class OkScreenActivity extends Activity {
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_UID = "uid";
	static final String EXTRA_ID = "id";

	/** The person signs in as this user, or confirms the post or invitation (host side). */
	public void confirm(String uid) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_UID, uid).putExtra(EXTRA_ID, UUID.randomUUID().toString()));
		finish();
	}

	/** The person cancels (host side). */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** The screen meets an error, such as a rejected application key (host side). */
	public void fail(String message) {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, message));
		finish();
	}
}
