/*
 * Entry point called from Unity for the Odnoklassniki SDK. init creates the shared Odnoklassniki
 * instance the other methods use, so it runs first; authorize and logout log and return early
 * without it. Actions that need a screen store their callback in a static field of the target
 * activity and start that activity from Unity's current activity. checkTokenValid and apiRequest
 * call the SDK directly and answer through listeners.
 */
package alnorex.odnoklassniki.sdkwrapper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;

public class OkSdkWrapper {

    private Odnoklassniki mOdnoklassniki;
    private String mAppId;
    private String mAppKey;
    private static Class<?> unityPlayer;

    public void init(String appId, String appKey) {
        Log.v(OkConsts.LOG_TAG, "init(" + appId + ", " + appKey + ")");                                              // logs to logcat goes with this TAG
        mOdnoklassniki = Odnoklassniki.createInstance(getUnityActivity().getApplicationContext(), appId, appKey);    // creation of the Odnoklassniki oauth instance with the application context
    }

    /**
     * Asks the SDK whether the stored tokens are still valid. Success passes the SDK's JSON on,
     * and any error is reported with isCanceled false.
     */
    public void checkTokenValid(final OkAuthorizationCallback callback){
        Log.v(OkConsts.LOG_TAG, "checkTokenValid()");

        OkListener listener = new OkListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.d(OkConsts.LOG_TAG,"Token is valid. Skipping authorization");
                if(callback == null)
                {
                    Log.e(OkConsts.LOG_TAG, "sAuthorizationCallback is not set!");
                }
                else
                {
                    callback.onSuccess(json.toString());
                }
            }

            @Override
            public void onError(String error) {
                Log.d(OkConsts.LOG_TAG, "Token validation failed with error: " + error + ". Calling authorization");
                callback.onError(false, error);
            }
        };

        mOdnoklassniki.checkValidTokens(listener);
    }

    public void authorize(final OkAuthorizationCallback okAuthorizationCallback, String appAuthUri, String[] scopes, boolean forceWebview){
        Log.v(OkConsts.LOG_TAG, "authorize(" + appAuthUri + ", " + JoinString(scopes) + ")");
        // Without init there is no SDK instance; the call returns without calling the callback.
        if (mOdnoklassniki == null) {
            Log.e(OkConsts.LOG_TAG, "Call init before calling any other method!");
            return;
        }
        // The callback and auth type are static fields read by OkAuthorizationActivity, so they
        // are set before startActivity.
        OkAuthorizationActivity.sAuthorizationCallback = okAuthorizationCallback;
        Intent intent = new Intent(getUnityActivity(), OkAuthorizationActivity.class);
        intent.putExtra(OkConsts.AUTH_URL_PARAM, appAuthUri);
        // Scopes may be null; OkAuthorizationActivity then uses an empty array.
        intent.putExtra(OkConsts.SCOPES_PARAM, scopes);

        if(forceWebview)
            OkAuthorizationActivity.sAuthType = OkAuthType.WEBVIEW_OAUTH;
        else
            OkAuthorizationActivity.sAuthType = OkAuthType.ANY;


        getUnityActivity().startActivity(intent);
    }

    public void logout() {
        Log.v(OkConsts.LOG_TAG, "logout()");

        if (mOdnoklassniki == null) {
            Log.e(OkConsts.LOG_TAG, "Call init before calling any other method!");
            return;
        }

        mOdnoklassniki.clearTokens();
    }

    /**
     * Sends an API method call asynchronously. The param string is a JSON object whose entries
     * become request parameters through OkUtils.toMap; null or empty sends none. Invalid JSON
     * throws JSONException to the caller before any request is made, and errors reach the callback
     * with cancelled false.
     */
    public void apiRequest(String method, String param, final OkApiCallback okApiCallback) throws JSONException {
        Log.v(OkConsts.LOG_TAG, "apiRequest(" + method + ", " + param + ")");

        HashMap<String, String> paramsMap = null;
        if (param != null && !param.isEmpty()) {
            JSONObject jsonObject = new JSONObject(param);

            paramsMap = OkUtils.toMap(jsonObject);
        }

        mOdnoklassniki.requestAsync(method, paramsMap, OkRequestMode.getDEFAULT(), new OkListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.v(OkConsts.LOG_TAG, "apiRequest() - onSuccess. JSON: " + json.toString());
                okApiCallback.onSuccess(json.toString());
            }

            @Override
            public void onError(String error) {
                Log.v(OkConsts.LOG_TAG, "apiRequest() - onError. Message: " + error);
                okApiCallback.onError(false, error);
            }
        });
    }

    /**
     * Hands the post JSON and options, both unparsed, to OkWallPostActivity, which parses the
     * options and answers through the callback stored here.
     */
    public void sharePost(String mediaTopicsJson, String wallPostOptions, final OkApiCallback callback){
        Log.v(OkConsts.LOG_TAG, "sharePost(" + mediaTopicsJson + ", " + wallPostOptions + ")");

        OkWallPostActivity.sCallback = callback;
        Intent intent = new Intent(getUnityActivity(), OkWallPostActivity.class);
        intent.putExtra(OkConsts.WALL_POST_JSON_PARAM, mediaTopicsJson);
        intent.putExtra(OkConsts.WALL_POST_OPTIONS_PARAM, wallPostOptions);

        getUnityActivity().startActivity(intent);
    }

    /**
     * OkInviteActivity.sCallback is the static field declared in OkApiActivity, the same one
     * sharePost and suggest set, so starting any of them replaces a pending callback. The true
     * toggle selects performAppInvite; suggest passes false for performAppSuggest.
     */
    public void invite(String inviteOptions, final OkApiCallback callback){
        Log.v(OkConsts.LOG_TAG, "invite(" + inviteOptions + ")");

        OkInviteActivity.sCallback = callback;
        Intent intent = new Intent(getUnityActivity(), OkInviteActivity.class);
        intent.putExtra(OkConsts.INVITE_OPTIONS_PARAM, inviteOptions);
        intent.putExtra(OkConsts.INVITE_SUGGEST_TOGGLE_PARAM, true);

        getUnityActivity().startActivity(intent);
    }

    public void suggest(String inviteOptions, final OkApiCallback callback){
        Log.v(OkConsts.LOG_TAG, "suggest(" + inviteOptions + ")");

        OkInviteActivity.sCallback = callback;
        Intent intent = new Intent(getUnityActivity(), OkInviteActivity.class);
        intent.putExtra(OkConsts.INVITE_OPTIONS_PARAM, inviteOptions);
        intent.putExtra(OkConsts.INVITE_SUGGEST_TOGGLE_PARAM, false);

        getUnityActivity().startActivity(intent);
    }

    /**
     * Reads UnityPlayer.currentActivity by reflection and returns null after logging if the class
     * or field cannot be read. Each call site looks it up again, so the activity can differ
     * between calls.
     */
    private static Activity getUnityActivity() {
        try {
            if (unityPlayer == null) {
                unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            }
            Activity activity = (Activity) unityPlayer.getField("currentActivity").get(null);
            if (activity == null) {
                Log.d(OkConsts.LOG_TAG, "Current unity activity is null");
            }
            return activity;
        } catch (Exception e) {
            Log.d(OkConsts.LOG_TAG, e.toString());
        }

        return null;
    }

    /**
     * Example: {"a","b"} gives "a, b, " with a trailing separator, while null or empty gives "".
     * It is used only for the log line in authorize.
     */
    private static String JoinString(String[] scopes) {
        String ret = "";
        if(scopes == null)
            return ret;
        for(int i = 0; i < scopes.length; i++)
            ret = ret + scopes[i] + ", ";

        return ret;
    }
}
