/*
 * Exercises the OdnoklassnikiSDK context's login. init runs in the constructor, so every test
 * starts initialised. login calls authorize, expects OKAuthActivity to be started from the AIR
 * activity, lets the given person act on the OkScreenActivity opened for a result, and checks that
 * the auth activity finished. Outcomes arrive as AUTH_COMPLETE, AUTH_CANCEL or AUTH_FAILED events.
 */
package ru.mivimex.air.extension.odnoklassniki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import host.AirHost;
import ru.ok.android.sdk.OkScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class OdnoklassnikiContextTest {
	private final AirHost air = new AirHost();
	private final AirHost.Ctx ok = air.open("OdnoklassnikiSDK");

	public OdnoklassnikiContextTest() {
		ok.call("init", "512000000001", "CBAPPKEY", "okauth://ok512000000001");
	}

	private OkScreenActivity login(Consumer<OkScreenActivity> person) {
		ok.call("authorize", (Object) new String[] {"VALUABLE_ACCESS", "LONG_ACCESS_TOKEN"});
		OKAuthActivity auth = AirHost.started(air.activity, OKAuthActivity.class);
		OkScreenActivity screen = AirHost.resultOf(auth, OkScreenActivity.class, person);
		assertTrue(auth.isFinishing());
		return screen;
	}

	@Test
	public void loginSetsTheTokensAndValidTokensSkipTheScreen() {
		OkScreenActivity screen = login(person -> person.confirm("5551"));
		// The requested scopes reach the screen joined with semicolons.
		assertEquals("VALUABLE_ACCESS;LONG_ACCESS_TOKEN", screen.getIntent().getStringExtra("scope"));
		assertTrue(ok.has(OdnoklassnikiContext.AUTH_COMPLETE));
		String token = (String) ok.call("accessToken");
		assertTrue(token.startsWith("tkn"));
		assertEquals(32, ((String) ok.call("accessTokenSecretKey")).length());

		// Empties the started-activity queue so that the null check below sees only what the
		// second authorize starts.
		while (shadowOf(air.activity).getNextStartedActivity() != null) {
			// drains the screens started so far
		}
		ok.events.clear();
		// With a valid token, even an empty scope list completes at once without opening a screen
		// and keeps the same token.
		ok.call("authorize", (Object) new String[0]);
		assertTrue(ok.has(OdnoklassnikiContext.AUTH_COMPLETE));
		assertNull(shadowOf(air.activity).getNextStartedActivity());
		assertEquals(token, ok.call("accessToken"));
	}

	@Test
	public void cancelAndErrorAreSeparateEvents() {
		login(OkScreenActivity::cancel);
		assertTrue(((String) ok.last(OdnoklassnikiContext.AUTH_CANCEL)).contains("cancelled"));
		login(person -> person.fail("invalid application key"));
		assertEquals("invalid application key", ok.last(OdnoklassnikiContext.AUTH_FAILED));

		login(person -> person.confirm("5551"));
		// After logout a new authorize must go through the screen again, as login's steps expect.
		ok.call("logout");
		login(OkScreenActivity::cancel);
	}
}
