/*
 * Stores the FCM token under the key fcm_token in the default shared preferences and reads it
 * back; HelpshiftAirContext.init reads it to register a saved token with Helpshift.
 */
package ru.mivimex.air.extension.helpshift;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class FCMUtil {
    private final static String FCM_TOKEN = "fcm_token";
    public static void saveToken(Context context, String token) {
        Log.d("FCMUtil", "saveToken: " + token);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(FCM_TOKEN, token).apply();
    }


    public static String getFcmToken(Context context) {
        // Returns null until saveToken has run at least once.
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString(FCM_TOKEN, null);
        Log.d("FCMUtil", "getFcmToken: " + token);
        return token;
    }
}
