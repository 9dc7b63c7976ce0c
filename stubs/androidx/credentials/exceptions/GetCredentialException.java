// Stand-in for Credential Manager's GetCredentialException: why no credential came back.
package androidx.credentials.exceptions;

/**
 * Concrete here and taking only a message, while Credential Manager's class is abstract and also
 * carries an error type.
 */
public class GetCredentialException extends Exception {
	public GetCredentialException(String message) {
		super(message);
	}
}
