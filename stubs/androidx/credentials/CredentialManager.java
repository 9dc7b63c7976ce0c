// Stand-in for Credential Manager (androidx.credentials, not served). A Google ID request limited
// to authorized accounts finds those the person chose before for that server client id (none
// before the first sign-in); an open request shows the account selector (CredentialSelectorActivity),
// where the person chooses an account or cancels. Clearing the state forgets the authorized
// accounts. Results go through the given executor.
package androidx.credentials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public class CredentialManager {
	public static final Companion Companion = new Companion();

	public static final class Companion {
		public CredentialManager create(Context context) {
			return new CredentialManager(context.getApplicationContext());
		}
	}

	/** A request waiting for the person at the selector. */
	static final class Pending {
		final GetGoogleIdOption option;
		final Executor executor;
		final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback;

		Pending(GetGoogleIdOption option, Executor executor,
				CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
			this.option = option;
			this.executor = executor;
			this.callback = callback;
		}
	}

	static Pending pending;
	private final Context context;

	private CredentialManager(Context context) {
		this.context = context;
	}

	static SharedPreferences authorized(Context context) {
		return context.getApplicationContext().getSharedPreferences("credential_manager", Context.MODE_PRIVATE);
	}

	/**
	 * The CancellationSignal is ignored here, so cancelling does not stop the request, unlike
	 * Credential Manager, which ends the call when the signal is cancelled.
	 */
	public void getCredentialAsync(Context activity, GetCredentialRequest request, CancellationSignal signal, Executor executor,
			CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
		GetGoogleIdOption option = null;
		// Only the last GetGoogleIdOption is used and other option types are skipped, whereas
		// Credential Manager considers every option in the request.
		for (CredentialOption o : request.getCredentialOptions()) {
			if (o instanceof GetGoogleIdOption) {
				option = (GetGoogleIdOption) o;
			}
		}
		if (option == null) {
			executor.execute(() -> callback.onError(new GetCredentialException("No credentials available")));
			return;
		}
		if (option.getFilterByAuthorizedAccounts()) {
			String account = authorized(context).getString(option.getServerClientId(), null);
			if (account == null) {
				executor.execute(() -> callback.onError(new GetCredentialException("No credentials available")));
			} else {
				GetCredentialResponse response = response(account.split("\n")[0], account.split("\n")[1]);
				executor.execute(() -> callback.onResult(response));
			}
			return;
		}
		synchronized (CredentialManager.class) {
			pending = new Pending(option, executor, callback);
		}
		activity.startActivity(new Intent(activity, CredentialSelectorActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("serverClientId", option.getServerClientId()));
	}

	static GetCredentialResponse response(String email, String displayName) {
		return new GetCredentialResponse(new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
				GoogleIdTokenCredential.bundle(email, displayName)));
	}

	static synchronized Pending takePending() {
		Pending p = pending;
		pending = null;
		return p;
	}

	public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal signal, Executor executor,
			CredentialManagerCallback<Void, ClearCredentialException> callback) {
		authorized(context).edit().clear().commit();
		executor.execute(() -> callback.onResult(null));
	}
}
