// Stand-in for Huawei ID's HuaweiIdAuthService. Signed out at first; silent sign-in succeeds only
// after a sign-in on the sign-in screen; sign-out clears it. The account is kept on the device.
package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdSignInActivity;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
	public static final int SIGN_IN_REQUIRED = 2002;
	private final Context context;
	private final HuaweiIdAuthParams params;

	public HuaweiIdAuthService(Context context, HuaweiIdAuthParams params) {
		this.context = context.getApplicationContext();
		this.params = params;
	}

	/** The account JSON of the device's signed-in HUAWEI ID, or null. */
	public static String signedInAccount(Context context) {
		return context.getApplicationContext().getSharedPreferences("hms_account", Context.MODE_PRIVATE)
				.getString("account", null);
	}

	/**
	 * The task is already complete when it is returned, since it reads only local preferences; the
	 * HMS service answers asynchronously through HMS Core.
	 */
	public Task<AuthHuaweiId> silentSignIn() {
		String account = signedInAccount(context);
		try {
			if (account != null) {
				return Task.forResult(new AuthHuaweiId(account));
			}
		} catch (org.json.JSONException ignored) {
			// an unreadable account counts as none
		}
		return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "sign in required", null)));
	}

	public Intent getSignInIntent() {
		return new Intent(context, HuaweiIdSignInActivity.class)
				.putExtra(HuaweiIdSignInActivity.EXTRA_WANTS_CODE, params.wantsAuthorizationCode());
	}

	public Task<Void> signOut() {
		context.getSharedPreferences("hms_account", Context.MODE_PRIVATE).edit().remove("account").commit();
		return Task.forResult(null);
	}
}
