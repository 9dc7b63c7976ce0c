/*
 * Unpacks a broadcast's target, title, msg and extra strings and its registerId into one
 * NotificationExtension.sendNotification call, with registerId -1 when the extra is absent.
 */
package ru.mivimex.air.extension.norifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
	static String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		NotificationExtension.sendNotification(
				context,
				intent.getStringExtra("target"),
				intent.getStringExtra("title"),
				intent.getStringExtra("msg"),
				intent.getStringExtra("extra"),
				intent.getIntExtra("registerId", -1)
		);
	}
}
