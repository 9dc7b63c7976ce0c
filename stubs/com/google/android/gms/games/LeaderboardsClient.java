// Stand-in for Play Games' LeaderboardsClient: each player's best score per leaderboard is kept
// on the device; the intent opens the stand-in's games screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
	private final Activity activity;
	private final GoogleSignInAccount account;

	LeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		this.activity = activity;
		this.account = account;
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return GamesScreen.intent(activity, account, "leaderboards");
	}

	public void submitScore(String leaderboardId, long score) {
		if (account == null) {
			return;
		}
		SharedPreferences store = GamesScreen.store(activity);
		String key = account.getId() + ":score:" + leaderboardId;
		// Always keeps the higher score, whereas Play Games follows each leaderboard's own order,
		// where lower can be better.
		if (!store.contains(key) || store.getLong(key, 0) < score) {
			store.edit().putLong(key, score).commit();
		}
	}
}
