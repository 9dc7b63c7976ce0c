// Stand-in for Huawei IAP's ProductInfo: a product of the store's catalog, read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
	private final JSONObject json;

	public ProductInfo(String productJson) throws JSONException {
		json = new JSONObject(productJson);
		json.getString("productId");
	}

	public String getProductId() {
		return json.optString("productId");
	}

	public int getPriceType() {
		return json.optInt("priceType");
	}

	public String getProductName() {
		return json.optString("productName");
	}

	public String getProductDesc() {
		return json.optString("productDesc");
	}

	public String getCurrency() {
		return json.optString("currency");
	}

	public String getPrice() {
		return json.optString("price");
	}

	public long getMicrosPrice() {
		return json.optLong("microsPrice");
	}

	public String getOriginalLocalPrice() {
		return json.optString("originalLocalPrice", getPrice());
	}

	public long getOriginalMicroPrice() {
		return json.optLong("originalMicroPrice", getMicrosPrice());
	}
}
