// Stand-in for Play Games (v2) PlayGames: the sign-in client of an activity.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		if (!PlayGamesSdk.initialized) {
			throw new IllegalStateException("PlayGamesSdk.initialize was not called");
		}
		return new GamesSignInClient(activity);
	}
}
