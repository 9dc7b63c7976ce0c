// Stand-in for Huawei ID's HuaweiIdAuthParams: what a sign-in asks for.
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
	public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(false, false);

	final boolean profile;
	final boolean authorizationCode;

	HuaweiIdAuthParams(boolean profile, boolean authorizationCode) {
		this.profile = profile;
		this.authorizationCode = authorizationCode;
	}

	public boolean wantsAuthorizationCode() {
		return authorizationCode;
	}
}
