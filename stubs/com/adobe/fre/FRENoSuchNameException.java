// Stand-in for the Adobe AIR runtime's FRENoSuchNameException (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FRENoSuchNameException extends Exception {
	public FRENoSuchNameException(String message) {
		super(message);
	}
}
