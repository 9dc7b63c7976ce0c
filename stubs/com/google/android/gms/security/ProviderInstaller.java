// Stand-in for Google Play services' ProviderInstaller: the security provider comes with Play
// services, so it is there when they are.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ProviderInstaller {
	/**
	 * Installs nothing, unlike Play services, which updates the security provider; success only
	 * means Play services are present and enabled.
	 */
	public static void installIfNeeded(Context context)
			throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status == ConnectionResult.SUCCESS) {
			return;
		}
		if (status == ConnectionResult.SERVICE_MISSING) {
			throw new GooglePlayServicesNotAvailableException(status);
		}
		throw new GooglePlayServicesRepairableException(status, "Google Play services need the user's action");
	}
}
