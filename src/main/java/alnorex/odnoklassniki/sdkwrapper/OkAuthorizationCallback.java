/*
 * Authorization result: JSON on success, else a message and cancel flag.
 */
package alnorex.odnoklassniki.sdkwrapper;

public interface OkAuthorizationCallback {
    void onSuccess(String json);
    void onError(boolean isCanceled, String message);
}
