/*
 * Entry point called from Unity to start Google sign-in or sign-out. Each public method stores its
 * arguments in static fields, looks up Unity's current activity by reflection, and launches
 * SignInActivity with an extra that selects the flow. SignInActivity reads those statics in its
 * onCreate, so init runs before every launch.
 */
package alnorex.signinwrapper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SignInUnityWrapper {
    /**
     * Static so that SignInActivity, which the system creates separately, can reach it; each later
     * call overwrites it.
     */
    public static SignInWrapperCallback callback;
    public static String[] requiredScopes;
    public static String serverClientId;

    private Activity _baseActivity;

    private static Class<?> _unityPlayer;

    private void init(SignInWrapperCallback newCallback, String newServerClientId, String[] newRequiredScopes) {
        Log.e(SignInWrapperConstants.LOG_TAG, "init. server clientId: " + newServerClientId);

        callback = newCallback;
        // Looked up again on every call, so the launch uses whichever activity Unity reports at
        // that moment.
        _baseActivity = getUnityActivity();

        serverClientId = newServerClientId;
        requiredScopes = newRequiredScopes;
    }

    public void authorize(SignInWrapperCallback newCallback, String newServerClientId, String[] newRequiredScopes) {
        Log.e(SignInWrapperConstants.LOG_TAG, "authorize");

        init(newCallback, newServerClientId, newRequiredScopes);

        Intent intent = new Intent(_baseActivity, SignInActivity.class);
        intent.putExtra(SignInWrapperConstants.IS_AUTH_FLOW_KEY, true);
        _baseActivity.startActivityForResult(intent, SignInWrapperConstants.WRAPPER_ACTIVITY_REQUEST_CODE);
    }

    public void signOut(String newServerClientId) {
        Log.e(SignInWrapperConstants.LOG_TAG, "signout");
        // Clears the callback and scopes; sign-out needs only the client id to build the client.
        init(null, newServerClientId, null);

        Intent intent = new Intent(_baseActivity, SignInActivity.class);
        intent.putExtra(SignInWrapperConstants.IS_SIGNOUT_FLOW_KEY, true);
        _baseActivity.startActivityForResult(intent, SignInWrapperConstants.WRAPPER_ACTIVITY_REQUEST_CODE);
    }

    private static Activity getUnityActivity() {
        Log.e(SignInWrapperConstants.LOG_TAG, "get unity activity");
        try {
            if (_unityPlayer == null) {
                // Looked up by name, so no compile-time reference to the Unity class is needed;
                // the Class is cached in a static field while the field value is read on each
                // call.
                _unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            }
            Activity activity = (Activity) _unityPlayer.getField("currentActivity").get(null);
            if (activity == null) {
                Log.d(SignInWrapperConstants.LOG_TAG, "Current unity activity is null");
            }
            return activity;
        } catch (Exception e) {
            Log.d(SignInWrapperConstants.LOG_TAG, e.toString());
            return null;
        }
    }
}
