/*
 * Shows a URL from the launch intent in a WebView with JavaScript on, and relays page events to
 * one static WebViewCallback that WebViewUnityWrapper sets before launch. A WebViewClient forwards
 * page start, page finish and load errors. Links whose scheme is not http or https are handed to
 * other apps as intents instead of loading in the view. Cookies are synced after creation and
 * after each finished page. On destroy the activity reports OnClosed and clears the callback,
 * which is also the state isShown tests.
 */
package alnorex.unitywebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class WebViewActivity extends Activity {
    /**
     * Static so the wrapper can set it before the activity exists; null means no listener, and
     * every use checks for null first.
     */
    private static WebViewCallback sCallbacks;

    private WebViewClient mWebViewClient;

    public static void addCallback(WebViewCallback callbacks) {
        sCallbacks = callbacks;
    }

    /**
     * True from addCallback until onDestroy clears it, so it tracks the callback's lifetime;
     * passing a null callback to addCallback reads as not shown.
     */
    public static boolean isShown() {
        return sCallbacks != null;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Intent launchIntent = getIntent();
        // The key "Url" must match the extra WebViewUnityWrapper puts on the intent.
        String url = launchIntent.getStringExtra("Url");

        setContentView(R.layout.layout);

        //Init webview
        final WebView webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KITKAT on this view renders with a software layer instead of hardware
            // acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        syncCookies(webView);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // The field starts null and onCreate runs once per instance, so a new client is built for
        // each activity.
        if (mWebViewClient == null) {
            mWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    Log.d("UnityWebView", "shouldOverrideUrlLoading. Url: " + url);
                    String loweredCaseUrl = url.toLowerCase(Locale.ROOT);
                    if (!loweredCaseUrl.startsWith("http:") && !loweredCaseUrl.startsWith("https:")) {
                        Log.i("WebViewActivity", "Should override custom url scheme " + url);
                        try {
                            Intent intent = Intent.parseUri(url, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector and adding BROWSABLE means the
                            // target is chosen by action, data and categories, not by any class
                            // named in the URL.
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            startActivity(intent);
                        } catch (Exception ex) {
                            String exceptionMessage = " got exception when tried to create intent: " + ex.getMessage();
                            Log.i("WebViewActivity", url + exceptionMessage);
                            if (sCallbacks != null) {
                                sCallbacks.OnErrorReceived(url, 0, exceptionMessage, false, true);
                            }
                        }
                        // Returns true even when the launch fails, so the WebView never loads
                        // non-http URLs itself; failures are reported with code 0 and
                        // isCustomScheme true.
                        return true;
                    } else {
                        // http and https fall through to the default, which lets the WebView load
                        // them itself.
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);

                    // Re-syncs so cookies set by the page just loaded are written to storage.
                    syncCookies(webView);

                    Log.d("UnityWebView", "onPageFinished. Url: " + url);

                    if (sCallbacks != null) {
                        sCallbacks.OnPageFinished(url);
                    }
                }

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);

                    Log.d("UnityWebView", "onPageStarted. Url: " + url);

                    if (sCallbacks != null) {
                        sCallbacks.OnPageStarted(url);
                    }
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String url) {
                    // Older overload. From API 23 the newer one reports, and its super call also
                    // forwards main-frame errors here, so only older releases report here.
                    // isMainFrame is always sent as false here and in the newer one.
                    super.onReceivedError(webView, errorCode, description, url);

                    Log.d("UnityWebView", "onReceivedError. Url: " + url + ". Error : " + description);

                    if (sCallbacks != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        sCallbacks.OnErrorReceived(url, errorCode, description, false, false);
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(webView, request, error);

                    Log.d("UnityWebView", "onReceivedError. Url: " + request.getUrl().toString() + ". Error : " + error.getDescription().toString());

                    if (sCallbacks != null) {
                        // Fires for subresource errors as well as the main frame, each reported
                        // with isMainFrame false.
                        sCallbacks.OnErrorReceived(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString(), false, false);
                    }
                }
            };
        }
        webView.setWebViewClient(mWebViewClient);

        webView.loadUrl(url);
    }

    private void syncCookies(WebView webView) {
        // Creates or reuses the sync manager, then asks it to write the current cookies to
        // storage.
        CookieSyncManager csm = CookieSyncManager.createInstance(webView.getContext());
        Log.d("UnityWebView", "constructor: create cookie sync manager = " + csm);
        csm.startSync();
        csm.sync();
    }

    @Override
    public void onDestroy() {
        Log.d("UnityWebView", "onDestroy. scallbacks == null: " + (sCallbacks == null));
        // Read once into a local; clearing it after OnClosed makes isShown false and stops later
        // events from reaching this callback.
        WebViewCallback callback = sCallbacks;
        if (callback != null) {
            callback.OnClosed();
            sCallbacks = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
