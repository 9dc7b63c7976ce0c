/*
 * Checks that the Fyber offer wall reports not available and starts nothing until init supplies an
 * app id, a user id and a token. After init, it reports available, and showOfferwall starts
 * OfferWallActivity with the user id as an extra.
 */
package ru.mivimex.air.extension.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.requesters.OfferWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class FyberContextTest {
	@Test
	public void theOfferWallIsAvailableOnlyAfterInit() {
		AirHost air = new AirHost();
		AirHost.Ctx fyber = air.open("Fyber");
		// getVersion returns the SDK's own release constant.
		assertEquals(Fyber.RELEASE_VERSION_STRING, fyber.call("getVersion"));
		fyber.call("isOfferwallAvailable");
		assertTrue(fyber.has(FyberContext.OFFERWALL_NOT_AVAILABLE));
		fyber.call("showOfferwall");
		// Before init, showOfferwall starts no activity.
		assertEquals(null, shadowOf(air.activity).getNextStartedActivity());

		fyber.call("init", "app-1234", "user-7", "secret-token");
		fyber.call("isOfferwallAvailable");
		assertTrue(fyber.has(FyberContext.OFFERWALL_AVAILABLE));
		fyber.call("showOfferwall");
		Intent wall = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(OfferWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("user-7", wall.getStringExtra("userId"));
		// Neither availability path sends an "exception" event.
		assertFalse(fyber.has("exception"));
	}
}
