// Stand-in for Google Play services' GooglePlayServicesUtil: answers from the device's state,
// that is whether the Play services package is installed and enabled.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			// Never returns SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_INVALID, which Play
			// services gives for an outdated or unauthentic install.
			boolean enabled = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0).enabled;
			return enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED
				|| errorCode == ConnectionResult.SERVICE_INVALID;
	}

	/** A dialog that tells the user what to do about Play services; null for a code with no remedy. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (!isUserRecoverableError(errorCode)) {
			return null;
		}
		String what = errorCode == ConnectionResult.SERVICE_DISABLED ? "enable" : "install or update";
		// requestCode is ignored and OK only closes the dialog, while the Play services dialog's
		// button starts the repair.
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("This app needs Google Play services. Please " + what + " them.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
