/*
 * Turns a broadcast into an activity launch: the "class" extra names the activity class, and the
 * PUSH_EXTRAS string is copied onto the launch intent. An unknown class name is logged, and
 * nothing starts.
 */
package ru.mivimex.air.extension.norifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationAppStarter extends BroadcastReceiver {
    static String TAG = "NotificationAppStarter";

    @Override
    public void onReceive(Context context, Intent intent) {
        String mainClass = intent.getStringExtra("class");
        Log.d(TAG, "onReceive.class:" + mainClass);
        try {
            Intent launchIntent = new Intent(context, Class.forName(mainClass));
            launchIntent.putExtra(NotificationExtension.PUSH_EXTRAS, intent.getStringExtra(NotificationExtension.PUSH_EXTRAS));
            // Needed because a receiver's context is not an activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Main class " + mainClass + " was not found");
        }

    }
}
