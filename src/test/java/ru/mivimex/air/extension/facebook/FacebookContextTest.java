/*
 * Exercises the FacebookSDK context through the SDK's activities. login calls authorize, takes the
 * AuthActivity the context started, and lets a scripted person act on the FacebookActivity that
 * AuthActivity opens for a result. It then checks that the auth screen finished. request does the
 * same for GameRequestActivity, passing the seven game-request arguments. The tests cover token
 * reuse, cancel and failure, game-request outcomes and validation, purchase logging and deferred
 * app links.
 */
package ru.mivimex.air.extension.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.FacebookActivity;
import com.facebook.applinks.AppLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class FacebookContextTest {
	private final AirHost air = new AirHost();
	private final AirHost.Ctx fb = air.open("FacebookSDK");

	public FacebookContextTest() {
		fb.call("init", "1234567890");
	}

	private void login(Consumer<FacebookActivity> person) {
		fb.call("authorize");
		AuthActivity auth = AirHost.started(air.activity, AuthActivity.class);
		AirHost.resultOf(auth, FacebookActivity.class, person);
		assertTrue(auth.isFinishing());
	}

	private void request(String filter, String to, String action, String object, Consumer<FacebookActivity> person) {
		fb.call("showGameRequestDialog", "Play with me", "Invite", "data1", filter, to, action, object);
		GameRequestActivity screen = AirHost.started(air.activity, GameRequestActivity.class);
		// A null person means the screen is expected to finish by itself without any SDK dialog,
		// as happens for rejected requests.
		if (person != null) {
			AirHost.resultOf(screen, FacebookActivity.class, person);
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginGivesATokenThatLaterAuthorizeReuses() {
		assertTrue(fb.has(FacebookContext.INITIALIZED));
		login(person -> person.logIn("Ivan"));
		String token = (String) ((Map<?, ?>) fb.last(FacebookContext.TOKEN_READY)).get("token");
		assertTrue(token.startsWith("EAAB"));
		while (shadowOf(air.activity).getNextStartedActivity() != null) {
			// drains the screens started so far
		}
		// The events are cleared so that the TOKEN_READY read next can only come from this
		// authorize.
		fb.events.clear();
		fb.call("authorize");
		assertEquals(token, ((Map<?, ?>) fb.last(FacebookContext.TOKEN_READY)).get("token"));
		// No screen is started: with a token already held, authorize answers directly.
		assertNull(shadowOf(air.activity).getNextStartedActivity());

		com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken(token, "1", System.currentTimeMillis() - 1));
		login(FacebookActivity::cancel);
		assertTrue(fb.has(FacebookContext.LOGIN_CANCELED));
		login(person -> person.fail("network error"));
		assertTrue(fb.has(FacebookContext.LOGIN_FAILED));
		login(person -> person.logIn("Ivan"));
		// After logout, authorize opens the screen again.
		fb.call("logout");
		login(FacebookActivity::cancel);
	}

	@Test
	public void gameRequestsReportRecipientsCancelAndInvalidRequests() {
		request("app_non_users", null, "SEND", "gift1", person -> person.sendRequest("111", "222"));
		Map<?, ?> sent = (Map<?, ?>) fb.last("onGameRequestSuccess");
		assertEquals(List.of("111", "222"), sent.get("to"));
		assertTrue(((String) sent.get("request")).length() > 0);

		request(null, "111", null, null, FacebookActivity::cancel);
		assertTrue(fb.has("onGameRequestCanceled"));

		// An ASKFOR action with no object id is rejected with an error that mentions "Object id",
		// and the screen finishes without a dialog.
		request(null, null, "ASKFOR", null, null);
		assertTrue(((String) ((Map<?, ?>) fb.last("onGameRequestError")).get("error")).contains("Object id"));
		// A filter and a recipient together are rejected with an error that mentions "filters".
		request("app_non_users", "111", null, null, null);
		assertTrue(((String) ((Map<?, ?>) fb.last("onGameRequestError")).get("error")).contains("filters"));

		// With the lowercase action "send", no GameRequestActivity is started, so started throws.
		fb.call("showGameRequestDialog", "m", null, null, null, null, "send", null);
		assertThrows(RuntimeException.class, () -> AirHost.started(air.activity, GameRequestActivity.class));
	}

	@Test
	public void purchasesAndDeferredLinks() {
		fb.call("handleOpenURL", "fb1234567890://open");
		fb.call("logPurchase", 0.99, "USD");
		// The purchase shows up as an AppEventsLogger line that carries both value and currency.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.contains("value=0.99 currency=USD")));

		fb.call("fetchDeferredAppLink");
		// No deferred link is recorded yet, so the event only carries result false.
		assertEquals(false, ((Map<?, ?>) fb.last(FacebookContext.DEFERRED_APP_LINK)).get("result"));
		AppLinkData.recordDeferredAppLink(air.activity, "1234567890", "wpcm://promo/spring?ref=ad42");
		fb.call("fetchDeferredAppLink");
		Map<?, ?> link = (Map<?, ?>) fb.last(FacebookContext.DEFERRED_APP_LINK);
		assertEquals("wpcm://promo/spring?ref=ad42", link.get("targetURL"));
		// The query is the part of the target URL after "?".
		assertEquals("ref=ad42", link.get("query"));
	}
}
