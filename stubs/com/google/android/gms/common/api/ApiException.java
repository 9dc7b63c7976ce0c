// Stand-in for Google Play services' ApiException: a failed call with its status code, for
// example 4 (sign-in required), 8 (internal error) or 12501 (sign-in cancelled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	private final Status status;

	public ApiException(Status status) {
		super(status.getStatusCode() + ": " + status.getStatusMessage());
		this.status = status;
	}

	public int getStatusCode() {
		return status.getStatusCode();
	}
}
