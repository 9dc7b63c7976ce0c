// Stand-in for the Play Games screens: achievements, leaderboards, and the player's sign-in,
// where the person (host side) signs in or cancels.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GamesScreen extends Activity {
	private static Task<AuthenticationResult> pendingSignIn;

	static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
	}

	static Task<Intent> intent(Activity activity, GoogleSignInAccount account, String screen) {
		if (account == null) {
			return Task.forException(new ApiException(new Status(4, "sign in required")));
		}
		return Task.forResult(new Intent(activity, GamesScreen.class).putExtra("screen", screen));
	}

	static synchronized Task<AuthenticationResult> signIn(Activity activity) {
		pendingSignIn = new Task<AuthenticationResult>();
		activity.startActivity(new Intent(activity, GamesScreen.class).putExtra("screen", "sign_in"));
		return pendingSignIn;
	}

	private static synchronized Task<AuthenticationResult> takePending() {
		Task<AuthenticationResult> task = pendingSignIn;
		pendingSignIn = null;
		return task;
	}

	/** The person signs in as a player (host side). */
	public void signIn(String playerName) {
		store(this).edit().putString("player", playerName).commit();
		Task<AuthenticationResult> task = takePending();
		finish();
		if (task != null) {
			task.setResult(new AuthenticationResult(true));
		}
	}

	/** The person cancels the sign-in (host side). */
	public void cancel() {
		Task<AuthenticationResult> task = takePending();
		finish();
		if (task != null) {
			task.setException(new ApiException(new Status(12501, "sign in cancelled")));
		}
	}
}
