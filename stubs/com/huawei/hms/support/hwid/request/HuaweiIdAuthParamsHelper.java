// Stand-in for Huawei ID's HuaweiIdAuthParamsHelper: builds sign-in parameters.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
	private boolean profile;
	private boolean authorizationCode;

	public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
		profile = params.profile;
		authorizationCode = params.authorizationCode;
	}

	public HuaweiIdAuthParamsHelper setProfile() {
		profile = true;
		return this;
	}

	public HuaweiIdAuthParamsHelper setAuthorizationCode() {
		authorizationCode = true;
		return this;
	}

	public HuaweiIdAuthParams createParams() {
		return new HuaweiIdAuthParams(profile, authorizationCode);
	}
}
