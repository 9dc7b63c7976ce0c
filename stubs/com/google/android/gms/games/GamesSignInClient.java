// Stand-in for Play Games (v2) GamesSignInClient. The device's player is signed out at first;
// signIn opens the stand-in's games screen, where the person signs in or cancels; server-side
// access gives a new auth code to a signed-in player only.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GamesSignInClient {
	private final Activity activity;

	GamesSignInClient(Activity activity) {
		this.activity = activity;
	}

	private boolean signedIn() {
		return GamesScreen.store(activity).getString("player", null) != null;
	}

	public Task<AuthenticationResult> isAuthenticated() {
		return Task.forResult(new AuthenticationResult(signedIn()));
	}

	public Task<AuthenticationResult> signIn() {
		return GamesScreen.signIn(activity);
	}

	/**
	 * forceRefreshToken is ignored, while in Play Games it asks for a refresh token to come with
	 * the code's exchange.
	 */
	public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
		if (!signedIn()) {
			return Task.forException(new ApiException(new Status(4, "sign in required")));
		}
		if (serverClientId == null || serverClientId.isEmpty()) {
			return Task.forException(new ApiException(new Status(10, "developer error: no server client id")));
		}
		return Task.forResult("4/" + UUID.randomUUID().toString().replace("-", ""));
	}
}
