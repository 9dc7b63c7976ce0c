// Stand-in for the Helpshift SDK's InstallException: install with missing or malformed keys.
package com.helpshift.exceptions;

public class InstallException extends Exception {
	public InstallException(String message) {
		super(message);
	}
}
