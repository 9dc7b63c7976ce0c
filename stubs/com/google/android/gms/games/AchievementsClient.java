// Stand-in for Play Games' AchievementsClient: unlocked achievements are kept per player on the
// device; the intent opens the stand-in's games screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
	private final Activity activity;
	private final GoogleSignInAccount account;

	AchievementsClient(Activity activity, GoogleSignInAccount account) {
		this.activity = activity;
		this.account = account;
	}

	public Task<Intent> getAchievementsIntent() {
		return GamesScreen.intent(activity, account, "achievements");
	}

	public void unlock(String id) {
		if (account != null) {
			GamesScreen.store(activity).edit().putBoolean(account.getId() + ":achievement:" + id, true).commit();
		}
	}
}
