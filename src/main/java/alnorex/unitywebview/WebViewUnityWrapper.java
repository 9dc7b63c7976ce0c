/*
 * Unity-facing control for WebViewActivity. show registers the callback, finds Unity's current
 * activity by reflection and launches the web view with request code 1; hide finishes that request
 * code from the same activity. isShown delegates to the activity's static callback state, and
 * clearCookies empties the shared cookie store.
 */
package alnorex.unitywebview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;

public class WebViewUnityWrapper {
    private static Class<?> unityPlayer;

    private Activity baseActivity;

    private Intent webviewIntent;

    public void show(String url, WebViewCallback callback) {
        Log.d("UnityWebView", "WebViewUnityWrapper.show. Url: " + url + ". callback: " + callback);
        // Set before launch because the new activity reads it from its event handlers; a second
        // show replaces the first listener.
        WebViewActivity.addCallback(callback);
        baseActivity = getUnityActivity();

        webviewIntent = new Intent(baseActivity, WebViewActivity.class);
        webviewIntent.putExtra("Url", url);

        baseActivity.startActivityForResult(webviewIntent, 1);
    }

    public boolean isShown() {
        return WebViewActivity.isShown();
    }

    public void hide() {
        Log.d("UnityWebView", "WebViewUnityWrapper.hide");

        // Null only before any show, so calling hide first does nothing; after the view closes,
        // finishActivity finds no activity to finish.
        if (baseActivity == null) {
            Log.i("UnityWebView", "WebView was already hidden");
            return;
        }
        Log.d("UnityWebView", "WebViewUnityWrapper.hide finishactivity");
        // 1 matches the request code used in show.
        baseActivity.finishActivity(1);
    }

    public void clearCookies() {
        Log.d("UnityWebView", "WebViewUnityWrapper.clearCookies");
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }
    }

    private static Activity getUnityActivity() {
        try {
            if (unityPlayer == null) {
                unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            }
            Activity activity = (Activity) unityPlayer.getField("currentActivity").get(null);
            if (activity == null) {
                Log.d("UnityWebView", "Current unity activity is null");
            }
            return activity;
        } catch (Exception e) {
            Log.d("UnityWebView", e.toString());
            return null;
        }
    }
}
