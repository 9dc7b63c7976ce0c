/*
 * Connects the Odnoklassniki Android SDK to extension functions registered by name. init creates
 * the SDK and publishes this context through the static instance. authorize first checks stored
 * tokens and opens OKAuthActivity only when that check fails; the activity later calls
 * onActivityResult, which parses the login result. Credentials are kept in mAccessToken and
 * mSessionSecretKey, and outcomes are dispatched as auth_complete, auth_failed or auth_cancel.
 * init must run before authorize or logout, because both use mOK.
 */
package ru.mivimex.air.extension.odnoklassniki;

import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;
import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkAuthListener;
import ru.ok.android.sdk.OkListener;

public class OdnoklassnikiContext extends ExtensionContext {

    private static final String TAG = "OdnoklassnikiContext";

    public Odnoklassniki mOK;
    public String mRedirectURL = "";
    public String mScopes = "";
    private String mAccessToken = "";
    private String mSessionSecretKey = "";
    /**
     * Static link that OKAuthActivity uses to reach this context; only init sets it.
     */
    public static OdnoklassnikiContext instance;
    public static String AUTH_COMPLETE = "auth_complete";
    public static String AUTH_FAILED = "auth_failed";
    public static String AUTH_CANCEL = "auth_cancel";

    public OdnoklassnikiContext(){
        addFunctions("init", "authorize", "logout", "accessToken", "accessTokenSecretKey");
    }

    private void callAuthActivity(){
        Intent myIntent = new Intent(getActivity().getApplicationContext(), OKAuthActivity.class);
        Air.logD(TAG, "::callAuthActivity - start activity");
        getActivity().startActivity(myIntent);
    }
    
    // Returns the access token.
    public String accessToken(){
        return mAccessToken;
    }
    
    // Returns the secret session key.
    public String accessTokenSecretKey(){
        return mSessionSecretKey;
    }
    // Start authorization.
    public void authorize(String[] scopes) {
        // Create a semicolon-separated list of scope parameters.
        StringBuilder sb = new StringBuilder();
        // For example, {"a","b","c"} becomes "a;b;c". An empty array leaves mScopes as "", and the
        // guard avoids reading scopes[0].
        if (scopes.length > 0) {
            sb.append(scopes[0]);
            for (int i = 1; i < scopes.length; i++) {
                sb.append(";").append(scopes[i]);
            }
        }
        mScopes = sb.toString();

        OkListener okListener = new OkListener() {

            @Override
            public void onSuccess(JSONObject json) {
                // If a key is missing, the exception is only logged and AUTH_COMPLETE is still
                // dispatched, so any field not yet read keeps its previous value.
                try {
                    mAccessToken = json.getString("access_token");
                    mSessionSecretKey = json.getString("session_secret_key");
                } catch (Exception e) {
                    Log.e(TAG, "::authorize - can't get credential");
                }
                Air.logD(TAG, "::authorize::checkValidTokens - success");
                dispatch(AUTH_COMPLETE);
            }

            @Override
            public void onError(String error) {
                Air.logD(TAG, "::authorize::checkValidTokens - error: " + error);
                // A failed token check is not reported to the caller; it falls through to
                // interactive login, whose outcome arrives through onActivityResult.
                callAuthActivity();
            }
        };

        mOK.checkValidTokens(okListener);
    }
    
    // Initializes the library.
    public void init(String appID, String appSecret, String redirectURL) throws Throwable {
        mRedirectURL = redirectURL;
        mOK = Odnoklassniki.createInstance(getActivity().getApplicationContext(), appID, appSecret);
        Odnoklassniki.getInstance();
        // Assigned last, so if createInstance throws, instance stays as before and never points
        // at a context without mOK.
        instance = this;
    }
    // Clears tokens.
    public void logout(){
        // Clears tokens in the SDK only; mAccessToken and mSessionSecretKey keep their last
        // values.
        mOK.clearTokens();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Air.logD(TAG, TAG + "::onActivityResult");
        OkAuthListener okListener = new OkAuthListener() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    mAccessToken = json.getString("access_token");
                    mSessionSecretKey = json.getString("session_secret_key");
                } catch (Exception e) {
                    Log.e(TAG, "::onAuthResult - can't get credential");
                }
                Air.logD(TAG, "::onAuthResult - success");
                dispatch(AUTH_COMPLETE);
            }
            
            @Override
            public void onError(String error) {
                Air.logD(TAG, "::onAuthResult - error:" + error);
                dispatch(AUTH_FAILED, error);
            }
            
            @Override
            public void onCancel(String error) {
                Air.logD(TAG, "::onAuthResult - cancel:" + error);
                dispatch(AUTH_CANCEL, error);
            }
        };

        // Hands the raw activity result to the SDK, which reports through okListener. Unlike the
        // token check in authorize, errors and cancels here are dispatched with the error text.
        mOK.onAuthActivityResult(requestCode, resultCode, data, okListener);
    }
}
