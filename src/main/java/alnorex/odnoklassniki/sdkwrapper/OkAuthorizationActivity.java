/*
 * Hosts the Odnoklassniki OAuth flow and reports its outcome at most once per instance to the
 * static sAuthorizationCallback. OkSdkWrapper.authorize sets the callback and auth type, then
 * starts this activity with the redirect URL and scopes as extras. onCreate asks the SDK to
 * authorize, onActivityResult feeds the result to a listener, and onDestroy reports a cancellation
 * if nothing was reported before.
 */
package alnorex.odnoklassniki.sdkwrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.util.OkAuthType;

public class OkAuthorizationActivity extends Activity {
    /**
     * Set by OkSdkWrapper.authorize before this activity starts. It is static and never cleared
     * here, so it stays in place for later runs.
     */
    public static OkAuthorizationCallback sAuthorizationCallback = null;
    /**
     * Read in onCreate; authorize switches it between WEBVIEW_OAUTH and ANY on every call.
     */
    public static OkAuthType sAuthType = OkAuthType.ANY;
    private Odnoklassniki mOdnoklassniki;

    /**
     * Set once the callback has been called, so the listener and onDestroy do not report a second
     * result.
     */
    private boolean _sAuthorizationCallbackCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // сняли возможность создавать скриншоты

        if (!Odnoklassniki.hasInstance()) {
            Log.e(OkConsts.LOG_TAG, "Odnoklassniki instance was not created!");

            if (sAuthorizationCallback != null) {
                sAuthorizationCallback.onError(false, "Odnoklassniki instance was not created!");
                // Marking the call here stops onDestroy, which follows finish, from adding a
                // cancelled error.
                _sAuthorizationCallbackCalled = true;
            }
            finish();
            return;
        }

        mOdnoklassniki = Odnoklassniki.getInstance();

        Intent intent = this.getIntent();

        String url = intent.getStringExtra(OkConsts.AUTH_URL_PARAM);
        String[] scopes = intent.getStringArrayExtra(OkConsts.SCOPES_PARAM);

        // Missing extras fall back to no scopes and the default redirect URI.
        if (scopes == null) {
            scopes = new String[0];
        }

        if (url == null) {
            url = OkConsts.DEFAULT_REDIRECT_URI;
        }

        mOdnoklassniki.requestAuthorization(this, url, sAuthType, scopes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(OkConsts.LOG_TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Only OAuth results go to the SDK listener; other request codes get the default handling
        // and leave the flag untouched.
        if (mOdnoklassniki.isActivityRequestOAuth(requestCode)) {
            OkListener listener = new OkListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.d(OkConsts.LOG_TAG, "onActivityResult success. json: " + json.toString());
                    if (sAuthorizationCallback == null) {
                        Log.e(OkConsts.LOG_TAG, "sAuthorizationCallback is not set!");
                    } else if (!_sAuthorizationCallbackCalled) {
                        sAuthorizationCallback.onSuccess(json.toString());
                        _sAuthorizationCallbackCalled = true;
                    }

                    finish();
                }

                @Override
                public void onError(String error) {
                    if (sAuthorizationCallback == null) {
                        Log.e(OkConsts.LOG_TAG, "sAuthorizationCallback is not set!");
                    } else {
                        // Cancellation is judged from the text: an error containing "cancelled" or
                        // "отменена" is reported with isCanceled true.
                        boolean cancel = error.contains("отменена") || error.contains("cancelled");
                        if (!_sAuthorizationCallbackCalled) {
                            sAuthorizationCallback.onError(cancel, error);
                            _sAuthorizationCallbackCalled = true;
                        }
                    }

                    finish();
                }
            };
            mOdnoklassniki.onAuthActivityResult(requestCode, resultCode, data, listener);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the content view is reset to the SDK's webview layout.
        setContentView(R.layout.oksdk_webview_activity);
    }

    @Override
    public void onDestroy() {
        // Leaving without any result, for example when the activity is closed before the SDK
        // answers, is reported as a cancelled error.
        if (!_sAuthorizationCallbackCalled) {
            if (sAuthorizationCallback == null) {
                Log.e(OkConsts.LOG_TAG, "sAuthorizationCallback is not set!");
            } else {
                sAuthorizationCallback.onError(true, "Destroyed without calling callback");
            }
        }

        super.onDestroy();
    }
}
