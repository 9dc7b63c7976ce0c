/*
 * Drives the GoogleSDK context through the sign-in activity. signInOnScreen finishes the
 * GoogleSignInActivity that was started for a result by choosing an account. The tests cover a
 * first authorize that needs the screen and later silent sign-ins with a fresh token. They also
 * cover a cancelled screen that fails the connection while connect still works, and the games
 * screens with progress kept in the "play_games" preferences.
 */
package ru.mivimex.air.extension.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.games.GamesScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class GoogleContextTest {
	private final AirHost air = new AirHost();
	private final AirHost.Ctx google = air.open("GoogleSDK");

	private void signInOnScreen() {
		// chooseAccount throws a checked exception, which a Consumer lambda cannot pass on, so it
		// is wrapped in an unchecked one.
		AirHost.resultOf(air.activity, GoogleSignInActivity.class, person -> {
			try {
				person.chooseAccount("ivan@example.com", "Ivan");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void theFirstAuthorizeShowsTheScreenThenItIsSilent() {
		google.call("init", "client-1.apps.example");
		assertEquals(false, google.call("isSignedIn"));
		// Before sign-in, the person map exists, but its photo is null.
		assertEquals(null, ((Map<?, ?>) google.call("getCurrentPerson")).get("photo"));
		google.call("authorize");
		// authorize alone sends no sign-in event; that waits until the screen returns.
		assertFalse(google.has(GoogleContext.EV_SIGN_IN));
		signInOnScreen();
		assertTrue(google.has(GoogleContext.EV_SIGN_IN));
		assertEquals("Ivan", google.call("getAccountName"));
		String token = (String) google.call("getIdToken");
		assertNotNull(token);
		assertNotNull(google.call("getServerAuthCode"));
		assertEquals(true, google.call("isSignedIn"));
		assertEquals("Ivan", ((Map<?, ?>) google.call("getCurrentPerson")).get("name"));

		google.events.clear();
		google.call("authorize");
		assertTrue(google.has(GoogleContext.EV_SIGN_IN));
		// The second authorize is silent: no activity is started for a result.
		assertEquals(null, shadowOf(air.activity).getNextStartedActivityForResult());
		// Each silent sign-in issues a new id token that differs from the first.
		assertNotEquals(token, google.call("getIdToken"));

		google.call("signOut");
		assertEquals(false, google.call("isSignedIn"));
	}

	@Test
	public void aCancelledScreenFailsTheConnection() {
		google.call("init", "client-1.apps.example");
		google.call("authorize");
		AirHost.resultOf(air.activity, GoogleSignInActivity.class, GoogleSignInActivity::cancel);
		// Cancelling the screen gives a connect failure and no sign-in event.
		assertTrue(google.has(GoogleContext.EV_CONNECT_FAIL));
		assertFalse(google.has(GoogleContext.EV_SIGN_IN));
		google.call("connect");
		assertTrue(google.has(GoogleContext.EV_CONNECTED));
		assertEquals(true, google.call("isConnected"));
	}

	@Test
	public void gamesScreensOpenAndProgressIsKept() {
		google.call("init", "client-1.apps.example");
		google.call("authorize");
		signInOnScreen();
		google.call("showAchievements");
		assertEquals(GamesScreen.class.getName(), shadowOf(air.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		google.call("showLeaderboards");
		assertEquals("leaderboards", shadowOf(air.activity).getNextStartedActivityForResult().intent.getStringExtra("screen"));
		google.call("sendAchievement", "first_win");
		google.call("sendTopScores", "weekly", 1250.6);
		google.call("sendTopScores", "weekly", 900.0);
		SharedPreferences games = air.activity.getSharedPreferences("play_games", Context.MODE_PRIVATE);
		// Keys start with a name-based UUID built from the account's email bytes, so the test
		// derives the same prefix in the same way.
		String player = java.util.UUID.nameUUIDFromBytes("ivan@example.com".getBytes()).toString();
		assertTrue(games.getBoolean(player + ":achievement:first_win", false));
		// The score 1250.6 is stored as 1251, and the later 900.0 does not replace it, so the
		// higher score is kept.
		assertEquals(1251L, games.getLong(player + ":score:weekly", 0));
	}
}
