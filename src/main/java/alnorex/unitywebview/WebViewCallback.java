/*
 * Receives page events and the close notice from WebViewActivity.
 */
package alnorex.unitywebview;

public interface WebViewCallback {
    void OnPageStarted(String url);

    void OnPageFinished(String url);

    void OnErrorReceived(String url, int code, String error, boolean isMainFrame, boolean isCustomScheme);

    void OnClosed();
}
