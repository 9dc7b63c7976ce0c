package ru.mivimex.air.extension.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.AirHost;
import host.Device;

/** Play Billing through the Payment context; the store stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentContextTest {
	private final AirHost air = new AirHost();
	private final Application app = air.activity.getApplication();
	private final AirHost.Ctx pay = air.open("Payment");

	private void catalog() throws Exception {
		// Adds one in-app product and one subscription; price_amount_micros 990000 is expected
		// back as the string "990000" in priceMicros.
		BillingClient.addProduct(app, "{\"productId\":\"coins100\",\"type\":\"inapp\",\"title\":\"100 coins\","
				+ "\"description\":\"A pile\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
		BillingClient.addProduct(app, "{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"price\":\"$4.99\","
				+ "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}");
	}

	/**
	 * Events are arrays of code and payload. This keeps the payloads of one code in recording
	 * order, holding the list's monitor while it streams.
	 */
	private List<Object> payloads(String code) {
		synchronized (pay.events) {
			return pay.events.stream().filter(e -> e[0].equals(code)).map(e -> e[1]).collect(Collectors.toList());
		}
	}

	/**
	 * Builds the map that consume takes, from the two fields a purchase carries.
	 */
	private static Map<String, Object> exported(Purchase p) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("originalJson", p.getOriginalJson());
		m.put("signature", p.getSignature());
		return m;
	}

	@Test
	public void productsAreListedAndABuyEndsUnpaid() throws Exception {
		Device.installPlayStore(app);
		catalog();
		pay.call("init");
		assertEquals(Map.of("result", true, "message", ""), pay.last(PaymentContext.INITIALIZED));

		// In-app ids come first and subscription ids second. "unknown" has no product, so two rows
		// come back, keyed by product id.
		pay.call("querySkuDetails", new String[] {"coins100", "unknown"}, new String[] {"vip"});
		Map<?, ?> rows = (Map<?, ?>) pay.last(PaymentContext.SKU_DETAILS_LOADED);
		assertEquals(2, rows.size());
		Map<?, ?> coins = (Map<?, ?>) rows.get("coins100");
		assertEquals("990000", coins.get("priceMicros"));
		assertEquals("USD", coins.get("currency"));
		assertEquals("subs", ((Map<?, ?>) rows.get("vip")).get("type"));

		pay.call("buy", "coins100", "payload");
		assertEquals(Map.of("result", false, "message", "USER_CANCELED"), pay.last(PaymentContext.PURCHASE_UPDATED));
	}

	@Test
	public void anOwnedPurchaseIsLoadedOnResumeAndConsumedOnce() throws Exception {
		Device.installPlayStore(app);
		catalog();
		Purchase coins = BillingClient.addOwnedPurchase(app, "coins100");
		Purchase vip = BillingClient.addOwnedPurchase(app, "vip");
		pay.call("init");
		assertEquals(2, payloads(PaymentContext.PURCHASE_LOADED).size());
		pay.events.clear();
		pay.call("onResumeCall");
		List<Object> loaded = payloads(PaymentContext.PURCHASE_LOADED);
		assertEquals(2, loaded.size());
		Map<?, ?> first = (Map<?, ?>) ((Map<?, ?>) loaded.get(0)).get("purchase");
		// The order of loaded purchases is not fixed, so only membership is checked.
		assertTrue(List.of("coins100", "vip").contains(first.get("sku")));

		pay.call("querySkuDetails", new String[] {"coins100"}, new String[0]);
		pay.call("buy", "coins100", "");
		assertEquals("ITEM_ALREADY_OWNED", ((Map<?, ?>) pay.last(PaymentContext.PURCHASE_UPDATED)).get("message"));

		pay.call("consume", exported(coins));
		Map<?, ?> consumed = (Map<?, ?>) pay.last(PaymentContext.CONSUMED);
		assertEquals(true, consumed.get("result"));
		assertEquals(coins.getPurchaseToken(), ((Map<?, ?>) consumed.get("purchase")).get("token"));
		// A second consume in the same context adds no CONSUMED event, so the count stays at 1.
		pay.call("consume", exported(coins));
		assertEquals(1, payloads(PaymentContext.CONSUMED).size());

		// A fresh context consuming the same purchase gets false, while vip, never consumed, gets
		// true.
		AirHost.Ctx again = air.open("Payment");
		again.call("init");
		again.call("consume", exported(coins));
		assertEquals(false, ((Map<?, ?>) again.last(PaymentContext.CONSUMED)).get("result"));
		again.call("consume", exported(vip));
		assertEquals(true, ((Map<?, ?>) again.last(PaymentContext.CONSUMED)).get("result"));
	}

	@Test
	public void aMalformedPurchaseIsReportedThroughTheContext() {
		Device.installPlayStore(app);
		pay.call("init");
		pay.call("consume", Map.of("originalJson", "not a purchase", "signature", "x"));
		// Unparseable originalJson surfaces as the context error naming JSONException, and no
		// CONSUMED event appears.
		assertTrue(pay.error().contains("org.json.JSONException"));
		assertFalse(pay.has(PaymentContext.CONSUMED));
	}

	@Test
	public void aDroppedServiceIsReconnectedBeforeTheNextRequest() throws Exception {
		Device.installPlayStore(app);
		catalog();
		pay.call("init");
		// The next request must reconnect first, so the query still returns its one row.
		BillingClient.disconnectService();
		pay.call("querySkuDetails", new String[] {"coins100"}, new String[0]);
		assertEquals(1, ((Map<?, ?>) pay.last(PaymentContext.SKU_DETAILS_LOADED)).size());
	}

	@Test
	public void withoutBillingOnlyTheFirstSetupAnswers() throws Exception {
		pay.call("init");
		Map<?, ?> initialized = (Map<?, ?>) pay.last(PaymentContext.INITIALIZED);
		assertEquals(false, initialized.get("result"));
		pay.call("querySkuDetails", new String[] {"coins100"}, new String[0]);
		pay.call("onResumeCall");
		// Without the Play Store only the INITIALIZED event appears; the later query and resume
		// add nothing.
		assertEquals(1, pay.events.size());
	}
}
