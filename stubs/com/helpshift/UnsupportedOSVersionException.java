// Stand-in for Helpshift's UnsupportedOSVersionException: install on an Android version that the
// support SDK does not run on.
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
	public UnsupportedOSVersionException(String message) {
		super(message);
	}
}
