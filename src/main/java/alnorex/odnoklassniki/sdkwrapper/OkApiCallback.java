/*
 * Outcome of an Odnoklassniki API request, post or invite, as text.
 */
package alnorex.odnoklassniki.sdkwrapper;

public interface OkApiCallback {
    void onSuccess(String json);
    void onError(Boolean cancelled, String message);
}
