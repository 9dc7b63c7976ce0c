// Stand-in for Credential Manager's GetCredentialException: why no credential came back.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
	public static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";
	public static final String TYPE_USER_CANCELED = "android.credentials.GetCredentialException.TYPE_USER_CANCELED";
	private final String type;

	public GetCredentialException(String type, String message) {
		super(message);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
