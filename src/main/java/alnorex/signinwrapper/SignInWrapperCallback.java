/*
 * Receives the single outcome SignInActivity reports for each sign-in attempt.
 */
package alnorex.signinwrapper;

public interface SignInWrapperCallback {
    void OnSuccessAuth(String accessToken);

    void OnCanceled();

    void OnError(String message);
}
