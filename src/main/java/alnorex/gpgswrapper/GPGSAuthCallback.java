/*
 * Results of the Play Games sign-in, reported back by GPGSActivity.
 */
package alnorex.gpgswrapper;

public interface GPGSAuthCallback {
    void OnSuccessAuth(String idToken);
    void OnError(String message);
    void OnCanceled();
}
