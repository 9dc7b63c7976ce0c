// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services are
// there but need the user's action (update, enable).
package com.google.android.gms.common;

/**
 * The status code lives only in the message; there is no getConnectionStatusCode or repair intent
 * as in Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
		super(connectionStatusCode + ": " + message);
	}
}
