/*
 * Makes each logging call of the FirebaseAnalytics context once and compares the FirebaseAnalytics
 * log lines, in order, with the expected list.
 */
package ru.mivimex.air.extension.firebase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsContextTest {
	@Test
	public void eachLogCallIsRecordedWhileEnabled() {
		AirHost.Ctx fa = new AirHost().open("FirebaseAnalytics");
		// The log is cleared so that only lines from this test are compared.
		ShadowLog.clear();
		fa.call("init");
		// The second argument does not appear in the logged line.
		fa.call("logEventEmpty", "level_up", "ignored");
		fa.call("logEventString", "tutorial", "step", "3");
		// A session start is logged under the event name session_start_v1.
		fa.call("logSessionStart");
		// The purchase line puts the currency before the value, whatever the argument order.
		fa.call("logInAppPurchase", "coins100", 0.99, "USD");
		fa.call("setUserProperty", "vip", "gold");
		fa.call("setEnabled", false);
		// This call is made while logging is disabled, so it is missing from the list.
		fa.call("logEventEmpty", "hidden", "");
		fa.call("setEnabled", true);
		List<String> recorded = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(List.of("event level_up", "event tutorial step=3", "event session_start_v1",
				"event coins100 currency=USD value=0.99", "user property vip=gold"), recorded);
	}
}
