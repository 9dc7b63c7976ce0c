/*
 * Receives one sign-in outcome: an ID token, an error message, or a cancellation.
 */
package alnorex.credentialmanagerwrapper;

public interface CredManagerCallback
{
  void OnSuccessAuth(String idToken);

  void OnError(String errorText);

  void OnCanceled();
}
