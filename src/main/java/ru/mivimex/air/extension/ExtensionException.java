/*
 * Unchecked error from ExtensionContext.exception, holding a message or a cause that
 * ExtensionFunction reports.
 */
package ru.mivimex.air.extension;

/**
 * Exception, возникающая в расширении
 */
public class ExtensionException extends RuntimeException {
	private static final long serialVersionUID = 1L;	
	public ExtensionException(String message)	{
		super (message);
	}
	
	public ExtensionException (Throwable inner) {
		super (inner);
	}
}
