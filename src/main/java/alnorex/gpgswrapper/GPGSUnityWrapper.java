/*
 * Starts the Play Games sign-in from Unity's current activity and keeps the caller's callback in a
 * static field that GPGSActivity reads and clears.
 */
package alnorex.gpgswrapper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GPGSUnityWrapper {
    private Activity _baseActivity;
    private static Class<?> _unityPlayer;
    public static GPGSAuthCallback callback;

    public void testfunc() {
        Log.e(GPGSWrapperConstants.LOG_TAG, "testfunc");
    }

    public void Sign(String appId, GPGSAuthCallback newCallback)
    {
        // The callback is stored before the activity starts, so a second Sign call replaces any
        // callback still waiting.
        callback = newCallback;
        // The Unity activity is looked up once and reused on later calls.
        if(_baseActivity == null)
            _baseActivity = getUnityActivity();
        Intent intent = new Intent(_baseActivity, GPGSActivity.class);
        intent.putExtra("appId", appId);
        _baseActivity.startActivityForResult(intent, 9005);
        Log.e(GPGSWrapperConstants.LOG_TAG, "return from init");
    }

    public static Activity getUnityActivity() {
        Log.e(GPGSWrapperConstants.LOG_TAG, "get unity activity");
        try {
            if (_unityPlayer == null) {
                _unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            }
            // Reads the static currentActivity field by reflection; any failure, such as a missing
            // class, is logged and yields null.
            Activity activity = (Activity) _unityPlayer.getField("currentActivity").get(null);
            if (activity == null) {
                Log.d(GPGSWrapperConstants.LOG_TAG, "Current unity activity is null");
            }
            return activity;
        } catch (Exception e) {
            Log.d(GPGSWrapperConstants.LOG_TAG, e.toString());
        }

        return null;
    }
}
