// Stand-in for Huawei ID's HuaweiIdAuthManager.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
	public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
		return new HuaweiIdAuthService(activity, params);
	}

	/** The sign-in screen's result: the account, or a failure with the screen's status code. */
	public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
		if (data != null && data.getStringExtra(HuaweiIdSignInActivity.EXTRA_ACCOUNT) != null) {
			try {
				return Task.forResult(new AuthHuaweiId(data.getStringExtra(HuaweiIdSignInActivity.EXTRA_ACCOUNT)));
			} catch (org.json.JSONException e) {
				return Task.forException(e);
			}
		}
		int code = data == null ? HuaweiIdSignInActivity.CANCELLED : data.getIntExtra(HuaweiIdSignInActivity.EXTRA_STATUS, HuaweiIdSignInActivity.CANCELLED);
		return Task.forException(new ApiException(new Status(code, "sign in failed", null)));
	}
}
