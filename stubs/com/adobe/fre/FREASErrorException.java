// Stand-in for the Adobe AIR runtime's FREASErrorException (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FREASErrorException extends Exception {
	public FREASErrorException(String message) {
		super(message);
	}
}
