/*
 * Calls HuaweiContext the way Unity does, with UnityPlayer.currentActivity set to an AppEntry
 * activity, and records each product callback as a string in calls. Before init, IapClient is
 * given one product, "gold". querySku, signIn and buy each perform one step and hand any screen a
 * scripted answer. The tests check that sign-in gates the catalog, that unpaid and failed
 * purchases report errors, and that a paid purchase is delivered, delivered again while owned,
 * then consumed.
 */
package ru.mivimex.air.extension.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adobe.air.AppEntry;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.PayActivity;
import com.huawei.hms.support.hwid.HuaweiIdSignInActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.AirHost;

/** The Huawei store plug-in as Unity calls it; the callbacks play the C# side. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiContextTest {
	private final Activity game = Robolectric.buildActivity(AppEntry.class).setup().get();
	private final List<String> calls = new ArrayList<String>();
	private final HuaweiContext huawei;

	public HuaweiContextTest() throws Exception {
		// The current activity is set before the context is created.
		UnityPlayer.currentActivity = game;
		IapClient.addProduct(game, "{\"productId\":\"gold\",\"priceType\":0,\"productName\":\"Gold\","
				+ "\"productDesc\":\"Gold bars\",\"currency\":\"EUR\",\"price\":\"EUR 1.99\",\"microsPrice\":1990000}");
		huawei = new HuaweiContext();
		huawei.init(new HuaweiProductUpdate() {
			public void onError(int code, Boolean alreadyOwned, String message) {
				calls.add("error " + alreadyOwned + " " + message);
			}

			public void onSuccess(String data, String sign) {
				calls.add("success " + new org.json.JSONObject(java.util.Map.of("d", data)).optString("d"));
			}
		});
	}

	private String querySku() {
		final String[] answer = new String[1];
		huawei.querySkuDetails(new String[] {"gold", "silver"}, new String[] {"0"}, new HuaweiSkuUpdate() {
			public void onError(int code, Boolean owned, String message) {
				answer[0] = "error " + message;
			}

			public void onSuccess(String json) {
				answer[0] = json;
			}
		});
		// The answer is read as soon as the call returns, so this relies on the callback having
		// run by then; otherwise the result is null.
		return answer[0];
	}

	private void signIn() {
		huawei.authorize();
		HuaweiIdActivity screen = AirHost.started(game, HuaweiIdActivity.class);
		AirHost.resultOf(screen, HuaweiIdSignInActivity.class, person -> {
			try {
				person.signIn("Ivan");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(screen.isFinishing());
	}

	private void buy(String payload) {
		huawei.buy("gold", payload);
		HuaweiPaymentActivity payment = AirHost.started(game, HuaweiPaymentActivity.class);
		// With no scripted action, the payment screen ends as "User canceled order" unless
		// setNextPurchasePaid was called first.
		AirHost.resultOf(payment, PayActivity.class, null);
	}

	@Test
	public void signedInTheCatalogIsListedAndABuyEndsUnpaid() throws Exception {
		// Before sign-in, the catalog query reports an error whose message contains this code and
		// shows a sign-in toast.
		assertTrue(querySku().contains("60050"));
		assertEquals("Please sign in to the app with a HUAWEI ID.", ShadowToast.getTextOfLatestToast());
		signIn();
		JSONObject skus = new JSONObject(querySku());
		assertEquals(1, skus.length());
		// microsPrice from the product JSON comes back as the string priceMicros.
		assertEquals("1990000", skus.getJSONObject("gold").getString("priceMicros"));
		assertEquals("0", skus.getJSONObject("gold").getString("type"));

		buy("p1");
		assertEquals(List.of("error true User canceled order"), calls);
		huawei.buy("silver", "p1");
		assertTrue(AirHost.started(game, HuaweiPaymentActivity.class).isFinishing());
		huawei.buy("gold", "p1");
		HuaweiPaymentActivity payment = AirHost.started(game, HuaweiPaymentActivity.class);
		// A cancelled result delivered straight to the payment activity also ends as "Pay Failed".
		shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(payment.isFinishing());
		assertEquals(List.of("error false Pay Failed", "error false Pay Failed"), calls.subList(1, calls.size()));

		huawei.authorize();
		// Authorizing while already signed in finishes the sign-in screen at once.
		assertTrue(AirHost.started(game, HuaweiIdActivity.class).isFinishing());
		huawei.logout();
		// After logout, the catalog query fails again.
		assertTrue(querySku().contains("60050"));
	}

	@Test
	public void aPaidPurchaseIsDeliveredOwnedAndConsumed() throws Exception {
		signIn();
		IapClient.setNextPurchasePaid(game, "gold");
		buy("p2");
		assertTrue(calls.get(0).startsWith("success "));
		String data = calls.get(0).substring("success ".length());
		assertEquals("p2", new JSONObject(data).getString("developerPayload"));

		buy("p3");
		// Buying a product that is still owned delivers the same purchase data again.
		assertEquals("success " + data, calls.get(1));

		huawei.consume(data);
		assertEquals("Pay success, and the product has been delivered", ShadowToast.getTextOfLatestToast());
		huawei.consume(data);
		// A second consume fails; the regex strips everything up to the last ": " to leave only
		// the reason.
		assertEquals("the product is not owned", ShadowToast.getTextOfLatestToast().replaceAll("^.*: ", ""));
		buy("p4");
		// Once the product is consumed, an unpaid buy ends as a cancel again.
		assertEquals("error true User canceled order", calls.get(2));
	}
}
