// Stand-in for Credential Manager's account selector. The person (host side) chooses a Google
// account, which authorizes it for the request's server client id, or cancels.
package androidx.credentials;

import android.app.Activity;

import androidx.credentials.exceptions.GetCredentialException;

public class CredentialSelectorActivity extends Activity {
	/** The person chooses an account (host side). */
	public void choose(String email, String displayName) {
		CredentialManager.Pending p = CredentialManager.takePending();
		finish();
		if (p != null) {
			CredentialManager.authorized(this).edit().putString(p.option.getServerClientId(), email + "\n" + displayName).commit();
			GetCredentialResponse response = CredentialManager.response(email, displayName);
			p.executor.execute(() -> p.callback.onResult(response));
		}
	}

	/** The person cancels (host side). */
	public void cancel() {
		CredentialManager.Pending p = CredentialManager.takePending();
		finish();
		if (p != null) {
			p.executor.execute(() -> p.callback.onError(new GetCredentialException("activity is cancelled by the user.")));
		}
	}
}
