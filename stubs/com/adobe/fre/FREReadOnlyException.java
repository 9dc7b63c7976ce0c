// Stand-in for the Adobe AIR runtime's FREReadOnlyException (com.adobe.fre), which no registry serves.
package com.adobe.fre;

public class FREReadOnlyException extends Exception {
	public FREReadOnlyException(String message) {
		super(message);
	}
}
