// Stand-in for Huawei ID's AuthHuaweiId: the signed-in account.
package com.huawei.hms.support.hwid.result;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHuaweiId {
	private final JSONObject json;

	public AuthHuaweiId(String accountJson) throws JSONException {
		json = new JSONObject(accountJson);
	}

	public String getDisplayName() {
		return json.optString("displayName");
	}

	public String getAccessToken() {
		return json.optString("accessToken");
	}

	public String getAuthorizationCode() {
		return json.has("authorizationCode") ? json.optString("authorizationCode") : null;
	}
}
