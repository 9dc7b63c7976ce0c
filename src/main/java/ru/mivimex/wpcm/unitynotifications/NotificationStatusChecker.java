/*
 * Static helpers that report whether the app may post notifications and whether the notification
 * permission prompt should show its rationale.
 */
package ru.mivimex.wpcm.unitynotifications;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class NotificationStatusChecker {
    private static final String LOGTAG = "UnityNotification";

    /**
     * Private, so the class is used only through its static methods.
     */
    private NotificationStatusChecker() {
        Log.i(LOGTAG, "Created");
    }

    public static boolean areNotificationsEnabledFromContext(Activity currentActivity) {
        boolean notificationEnabled = NotificationManagerCompat.from(currentActivity.getApplicationContext()).areNotificationsEnabled();
        Log.i(LOGTAG, "From custom context notifications enabled :: " + notificationEnabled);
        return notificationEnabled;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        // Runtime permissions start at API 23, so older devices never need a rationale and get
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i(LOGTAG, "::shouldShowRequestPermissionRationale - REQUEST < 23");
            return false;
        }
        Log.i(LOGTAG, "::shouldShowRequestPermissionRationale - REQUEST >= 23");
        return activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
    }
}
