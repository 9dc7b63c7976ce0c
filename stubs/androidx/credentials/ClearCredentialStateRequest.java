// Stand-in for Credential Manager's ClearCredentialStateRequest.
package androidx.credentials;

public class ClearCredentialStateRequest {
}
