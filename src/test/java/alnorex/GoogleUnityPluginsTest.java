package alnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.credentials.CredentialSelectorActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.games.GamesScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import alnorex.credentialmanagerwrapper.CredManagerCallback;
import alnorex.credentialmanagerwrapper.CredManagerUnityWrapper;
import alnorex.gpgswrapper.GPGSActivity;
import alnorex.gpgswrapper.GPGSAuthCallback;
import alnorex.gpgswrapper.GPGSUnityWrapper;
import alnorex.signinwrapper.SignInActivity;
import alnorex.signinwrapper.SignInUnityWrapper;
import alnorex.signinwrapper.SignInWrapperCallback;
import host.AirHost;

/** Play Games, Google sign-in and Credential Manager as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class GoogleUnityPluginsTest {
	private final UnityHost unity = new UnityHost();

	private final GPGSAuthCallback gpgs = new GPGSAuthCallback() {
		public void OnSuccessAuth(String code) { unity.call("success " + code); }
		public void OnError(String message) { unity.call("error " + message); }
		public void OnCanceled() { unity.call("canceled"); }
	};

	private final SignInWrapperCallback signIn = new SignInWrapperCallback() {
		public void OnSuccessAuth(String code) { unity.call("success " + code); }
		public void OnCanceled() { unity.call("canceled"); }
		public void OnError(String message) { unity.call("error " + message); }
	};

	private final CredManagerCallback cred = new CredManagerCallback() {
		public void OnSuccessAuth(String token) { unity.call("success " + token); }
		public void OnError(String text) { unity.call("error " + text); }
		public void OnCanceled() { unity.call("canceled"); }
	};

	private GPGSActivity sign(String appId) {
		new GPGSUnityWrapper().Sign(appId, gpgs);
		return AirHost.startedForResult(unity.game, GPGSActivity.class).get();
	}

	@Test
	public void playGamesSignsInOnceThenGivesCodesAtOnce() {
		GPGSActivity first = sign("app-server-id");
		assertTrue(unity.calls.isEmpty());
		AirHost.started(first, GamesScreen.class).signIn("Ivan");
		assertTrue(unity.last().startsWith("success 4/"));
		assertTrue(first.isFinishing());

		GPGSActivity second = sign("app-server-id");
		assertEquals(2, unity.calls.size());
		assertTrue(second.isFinishing());
	}

	@Test
	public void aCancelledPlayGamesSignInEndsInAnError() {
		GPGSActivity activity = sign("app-server-id");
		AirHost.started(activity, GamesScreen.class).cancel();
		assertEquals(List.of("error request serversideaccess task failed"), unity.calls);
	}

	private SignInActivity authorize(java.util.function.Consumer<GoogleSignInActivity> person) {
		new SignInUnityWrapper().authorize(signIn, "server-client-id", new String[] {"email", "https://www.googleapis.com/auth/games"});
		SignInActivity activity = AirHost.startedForResult(unity.game, SignInActivity.class).get();
		AirHost.resultOf(activity, GoogleSignInActivity.class, person);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void googleSignInGivesTheServerCodeOrTheCancelOrTheError() {
		authorize(person -> {
			try {
				person.chooseAccount("ivan@example.com", "Ivan");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(unity.last().startsWith("success 4/"));
		authorize(GoogleSignInActivity::cancel);
		assertEquals("canceled", unity.last());
		authorize(person -> { });
		assertTrue(unity.last().startsWith("error Code: 8."));

		new SignInUnityWrapper().signOut("server-client-id");
		assertTrue(AirHost.startedForResult(unity.game, SignInActivity.class).get().isFinishing());
		assertNull(GoogleSignIn.getLastSignedInAccount(unity.game));
	}

	@Test
	public void credentialManagerRetriesOnceWithTheSelector() {
		CredManagerUnityWrapper wrapper = new CredManagerUnityWrapper();
		wrapper.authorize(cred, "server-client-id");
		assertTrue(CredManagerUnityWrapper.IsSecondAttemptInvoked);
		AirHost.started(unity.game, CredentialSelectorActivity.class).choose("ivan@example.com", "Ivan");
		assertTrue(unity.last().startsWith("success eyJ"));

		wrapper.authorize(cred, "server-client-id");
		assertEquals(2, unity.calls.size());
		assertEquals(false, CredManagerUnityWrapper.IsSecondAttemptInvoked);
		assertNull(shadowOf(unity.game).getNextStartedActivity());

		wrapper.signOut();
		wrapper.authorize(cred, "server-client-id");
		AirHost.started(unity.game, CredentialSelectorActivity.class).cancel();
		assertEquals(List.of("canceled"), unity.calls.subList(2, unity.calls.size()));
	}
}
