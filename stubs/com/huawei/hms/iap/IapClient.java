// Stand-in for Huawei IAP's IapClient. The store answers unpaid: the catalog is what the host
// side lists (addProduct), the payment screen ends cancelled unless a test's own call sets the
// next purchase of a product as paid (setNextPurchasePaid), and only paid purchases are owned.
// Store calls need a signed-in HUAWEI ID (the Huawei ID stand-in's account). Catalog, owned
// purchases and the paid flags are kept in the device's storage.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
	public static class PriceType {
		public static final int IN_APP_CONSUMABLE = 0;
		public static final int IN_APP_NONCONSUMABLE = 1;
		public static final int IN_APP_SUBSCRIPTION = 2;
	}

	static final String EXTRA_RETURN_CODE = "returnCode";
	static final String EXTRA_DATA = "inAppPurchaseData";
	static final String EXTRA_SIGNATURE = "inAppDataSignature";

	private final Context context;

	IapClient(Context context) {
		this.context = context.getApplicationContext();
	}

	static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("hms_iap_store", Context.MODE_PRIVATE);
	}

	private static <T> Task<T> fail(int code, String message) {
		return Task.forException(new IapApiException(new Status(code, message, null)));
	}

	private boolean signedIn() {
		return HuaweiIdAuthService.signedInAccount(context) != null;
	}

	public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
		if (!signedIn()) {
			return fail(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "HUAWEI ID not signed in");
		}
		List<ProductInfo> found = new ArrayList<ProductInfo>();
		for (String id : req.getProductIds()) {
			ProductInfo product = product(context, id);
			if (product != null && product.getPriceType() == req.getPriceType()) {
				found.add(product);
			}
		}
		return Task.forResult(new ProductInfoResult(found));
	}

	public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
		if (!signedIn()) {
			return fail(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "HUAWEI ID not signed in");
		}
		if (product(context, req.getProductId()) == null) {
			return fail(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "no product " + req.getProductId());
		}
		Intent pay = new Intent(context, PayActivity.class)
				.putExtra("productId", req.getProductId())
				.putExtra("developerPayload", req.getDeveloperPayload());
		return Task.forResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "success", pay)));
	}

	public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
		return new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED),
				data.getStringExtra(EXTRA_DATA), data.getStringExtra(EXTRA_SIGNATURE));
	}

	public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
		String key = "owned:" + req.getPurchaseToken();
		SharedPreferences store = store(context);
		if (req.getPurchaseToken() == null || !store.contains(key)) {
			return fail(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "the product is not owned");
		}
		store.edit().remove(key).commit();
		return Task.forResult(new ConsumeOwnedPurchaseResult());
	}

	/**
	 * This stub lists every owned purchase whatever price type the request sets, unlike HMS IAP,
	 * whose obtainOwnedPurchases gives only the owned purchases of the price type asked for.
	 */
	public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
		if (!signedIn()) {
			return fail(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "HUAWEI ID not signed in");
		}
		List<String> data = new ArrayList<String>();
		List<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, ?> e : store(context).getAll().entrySet()) {
			if (e.getKey().startsWith("owned:")) {
				data.add((String) e.getValue());
				signatures.add(sign((String) e.getValue()));
			}
		}
		return Task.forResult(new OwnedPurchasesResult(data, signatures));
	}

	static ProductInfo product(Context context, String productId) {
		String json = store(context).getString("product:" + productId, null);
		try {
			return json == null ? null : new ProductInfo(json);
		} catch (JSONException e) {
			return null;
		}
	}

	static String ownedData(Context context, String productId) {
		for (Map.Entry<String, ?> e : store(context).getAll().entrySet()) {
			if (e.getKey().startsWith("owned:") && ((String) e.getValue()).contains("\"productId\":\"" + productId + "\"")) {
				return (String) e.getValue();
			}
		}
		return null;
	}

	/** Records a paid purchase as owned and gives its data. */
	static String recordPurchase(Context context, String productId, String payload) throws JSONException {
		JSONObject data = new JSONObject()
				.put("orderId", UUID.randomUUID().toString())
				.put("packageName", context.getPackageName())
				.put("productId", productId)
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0)
				.put("purchaseToken", UUID.randomUUID().toString())
				.put("developerPayload", payload == null ? "" : payload);
		String text = data.toString();
		store(context).edit().putString("owned:" + data.getString("purchaseToken"), text)
				.remove("paid:" + productId).commit();
		return text;
	}

	static String sign(String data) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Host side: lists a product in the store's catalog, from its JSON (productId, priceType, price ...). */
	public static void addProduct(Context context, String productJson) throws JSONException {
		ProductInfo product = new ProductInfo(productJson);
		store(context).edit().putString("product:" + product.getProductId(), productJson).commit();
	}

	/** Host side, a test's own call: the next payment of this product goes through as paid. */
	public static void setNextPurchasePaid(Context context, String productId) {
		store(context).edit().putBoolean("paid:" + productId, true).commit();
	}
}
