// Stand-in for Huawei ID's sign-in screen. The person (host side) signs in with a name, or
// cancels; a sign-in makes a new access token (and authorization code, when asked for) and keeps
// the account on the device.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class HuaweiIdSignInActivity extends Activity {
	public static final String EXTRA_WANTS_CODE = "wantsAuthorizationCode";
	static final String EXTRA_ACCOUNT = "account";
	static final String EXTRA_STATUS = "status";
	static final int CANCELLED = 2012;

	/** The person signs in (host side). */
	public void signIn(String displayName) throws JSONException {
		JSONObject account = new JSONObject()
				.put("displayName", displayName)
				.put("accessToken", UUID.randomUUID().toString());
		if (getIntent().getBooleanExtra(EXTRA_WANTS_CODE, false)) {
			account.put("authorizationCode", UUID.randomUUID().toString());
		}
		getSharedPreferences("hms_account", Context.MODE_PRIVATE).edit().putString("account", account.toString()).commit();
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account.toString()));
		finish();
	}

	/** The person cancels (host side). */
	public void cancel() {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, CANCELLED));
		finish();
	}
}
