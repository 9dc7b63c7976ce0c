// Stand-in for Play Billing's BillingClient. The store answers unpaid: the catalog is what the
// host side lists (addProduct), a purchase flow ends cancelled, and nothing is owned unless a
// test's own call sets a purchase as paid (addOwnedPurchase). Billing is there when the device
// has the Play Store app. Catalog and owned purchases are kept in the device's storage.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public @interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	private static final List<BillingClient> connected = new ArrayList<BillingClient>();
	private final Context context;
	private final PurchasesUpdatedListener listener;
	private BillingClientStateListener stateListener;
	private boolean ready;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;
		private boolean pendingPurchases;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			pendingPurchases = true;
			return this;
		}

		public BillingClient build() {
			if (listener == null || !pendingPurchases) {
				throw new IllegalArgumentException("a listener and pending purchases are required");
			}
			return new BillingClient(context, listener);
		}
	}

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("play_billing_store", Context.MODE_PRIVATE);
	}

	private static BillingResult result(int code, String message) {
		return new BillingResult(code, message);
	}

	private BillingResult disconnected() {
		return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected");
	}

	public void startConnection(BillingClientStateListener stateListener) {
		this.stateListener = stateListener;
		boolean playStore;
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			playStore = true;
		} catch (PackageManager.NameNotFoundException e) {
			playStore = false;
		}
		ready = playStore;
		synchronized (connected) {
			if (ready && !connected.contains(this)) {
				connected.add(this);
			}
		}
		// The setup result arrives on the calling thread before startConnection returns, whereas
		// Play Billing answers later, once its service is bound.
		stateListener.onBillingSetupFinished(playStore ? result(BillingResponseCode.OK, "")
				: result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public void endConnection() {
		ready = false;
		synchronized (connected) {
			connected.remove(this);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public BillingResult isFeatureSupported(String feature) {
		if (!ready) {
			return disconnected();
		}
		return FeatureType.SUBSCRIPTIONS.equals(feature) ? result(BillingResponseCode.OK, "")
				: result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "unknown feature " + feature);
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		if (!ready) {
			listener.onSkuDetailsResponse(disconnected(), null);
			return;
		}
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) {
			SkuDetails details = product(context, sku);
			if (details != null && details.getType().equals(params.getSkuType())) {
				found.add(details);
			}
		}
		// Answered on the calling thread before the call returns, whereas Play Billing calls back
		// later.
		listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready) {
			return disconnected();
		}
		SkuDetails details = params.getSkuDetails();
		BillingResult outcome;
		if (details == null || product(context, details.getSku()) == null) {
			outcome = result(BillingResponseCode.DEVELOPER_ERROR, "SKU details are required");
			listener.onPurchasesUpdated(outcome, null);
			return outcome;
		}
		if (!owned(context, details.getType(), details.getSku()).isEmpty()) {
			outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
		} else {
			outcome = result(BillingResponseCode.USER_CANCELED, "The purchase was not paid.");
		}
		// No purchase screen opens, so the listener hears at once that the item is owned or that
		// the user cancelled, while Play Billing shows its screen and reports when the user is
		// done.
		listener.onPurchasesUpdated(outcome, null);
		return result(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		if (!ready) {
			listener.onConsumeResponse(disconnected(), params.getPurchaseToken());
			return;
		}
		String key = "owned:" + params.getPurchaseToken();
		SharedPreferences store = store(context);
		if (store.contains(key)) {
			store.edit().remove(key).commit();
			listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
		} else {
			listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."),
					params.getPurchaseToken());
		}
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!ready) {
			return new Purchase.PurchasesResult(disconnected(), null);
		}
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned(context, skuType, null));
	}

	private static SkuDetails product(Context context, String sku) {
		String json = store(context).getString("product:" + sku, null);
		try {
			return json == null ? null : new SkuDetails(json);
		} catch (JSONException e) {
			return null;
		}
	}

	private static List<Purchase> owned(Context context, String type, String sku) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (Map.Entry<String, ?> e : store(context).getAll().entrySet()) {
			if (!e.getKey().startsWith("owned:")) {
				continue;
			}
			try {
				JSONObject entry = new JSONObject((String) e.getValue());
				Purchase purchase = new Purchase(entry.getString("json"), entry.getString("signature"));
				SkuDetails details = product(context, purchase.getSku());
				String purchaseType = details == null ? SkuType.INAPP : details.getType();
				if (purchaseType.equals(type) && (sku == null || sku.equals(purchase.getSku()))) {
					purchases.add(purchase);
				}
			} catch (JSONException ignored) {
				// not a stored purchase
			}
		}
		return purchases;
	}

	/** Host side: lists a product in the store's catalog, from its SKU details JSON. */
	public static void addProduct(Context context, String skuDetailsJson) throws JSONException {
		SkuDetails details = new SkuDetails(skuDetailsJson);
		store(context).edit().putString("product:" + details.getSku(), skuDetailsJson).commit();
	}

	/** Host side, a test's own call: sets a purchase of the SKU as paid; the account owns it until consumed. */
	public static Purchase addOwnedPurchase(Context context, String sku) throws Exception {
		JSONObject json = new JSONObject();
		json.put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18));
		json.put("packageName", context.getPackageName());
		json.put("productId", sku);
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("purchaseState", 0);
		json.put("purchaseToken", UUID.randomUUID().toString());
		json.put("acknowledged", false);
		String text = json.toString();
		// The signature is a Base64 SHA-256 digest of the JSON, not a signature made with the
		// app's Play licensing key as Play Billing gives, so a check against the app's public key
		// fails.
		String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")), Base64.NO_WRAP);
		JSONObject entry = new JSONObject().put("json", text).put("signature", signature);
		store(context).edit().putString("owned:" + json.getString("purchaseToken"), entry.toString()).commit();
		return new Purchase(text, signature);
	}

	/** Host side: the billing service goes away; connected clients hear of it and are no longer ready. */
	public static void disconnectService() {
		List<BillingClient> clients;
		synchronized (connected) {
			clients = new ArrayList<BillingClient>(connected);
			connected.clear();
		}
		for (BillingClient client : clients) {
			client.ready = false;
			client.stateListener.onBillingServiceDisconnected();
		}
	}
}
