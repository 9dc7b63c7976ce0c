// Stand-in for Credential Manager's ClearCredentialException.
package androidx.credentials.exceptions;

/**
 * Concrete here and taking only a message, while Credential Manager's class is abstract and also
 * carries an error type.
 */
public class ClearCredentialException extends Exception {
	public ClearCredentialException(String message) {
		super(message);
	}
}
