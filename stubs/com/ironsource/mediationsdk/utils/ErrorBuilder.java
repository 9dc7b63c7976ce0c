// Stand-in for the mediation SDK's ErrorBuilder: the errors it reports to its listeners.
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
	public static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
	public static final int ERROR_CODE_INIT_FAILED = 508;
	public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
	public static final int ERROR_CODE_LOAD_FAILED = 510;

	public static IronSourceError buildInvalidKeyValueError(String key, String provider, String optionalReason) {
		return new IronSourceError(ERROR_CODE_INVALID_KEY_VALUE, "Mediation - " + provider + " - " + key + " value is not valid"
				+ (optionalReason == null ? "" : " - " + optionalReason));
	}

	public static IronSourceError buildNoAdsToShowError(String adUnit) {
		return new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, adUnit + " Show Fail - No ads to show");
	}

	public static IronSourceError buildLoadFailedError(String message) {
		return new IronSourceError(ERROR_CODE_LOAD_FAILED, "Load failed - " + message);
	}

	public static IronSourceError buildInitFailedError(String message, String adUnit) {
		return new IronSourceError(ERROR_CODE_INIT_FAILED, adUnit + " Init Fail - " + message);
	}
}
