// Stand-in for Huawei IAP's InAppPurchaseData: a purchase, read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
	private final JSONObject json;

	public InAppPurchaseData(String purchaseData) throws JSONException {
		json = new JSONObject(purchaseData);
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}
}
