// Stand-in for the Helpshift support SDK's entry class (com.helpshift.Helpshift): install keeps
// the app's keys and config; a support push, once installed, is shown as a notification.
package com.helpshift;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.helpshift.support.Support;

import java.util.Map;

public class Helpshift {
	private static final String TAG = "Helpshift";
	private static final int MIN_SDK = 16;

	public static synchronized void install(Application app, String platformId, String domain, Map<String, Object> config)
			throws UnsupportedOSVersionException {
		if (Build.VERSION.SDK_INT < MIN_SDK) {
			throw new UnsupportedOSVersionException("Helpshift needs Android API " + MIN_SDK);
		}
		Support.State.install(app, null, domain, platformId, config);
	}

	/** Shows the support message of a push; ignored until installed. */
	public static synchronized void handlePush(Map<String, String> data) {
		Application application = Support.State.application();
		if (application == null) {
			Log.w(TAG, "handlePush before install, ignored");
			return;
		}
		NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("helpshift", "Support", NotificationManager.IMPORTANCE_DEFAULT));
		}
		String unread = Support.State.get("unread");
		Support.State.put("unread", Integer.toString(unread == null ? 1 : Integer.parseInt(unread) + 1)).apply();
		String message = data.get("alert") != null ? data.get("alert") : "New message from support";
		nm.notify("helpshift", data.hashCode(), new NotificationCompat.Builder(application, "helpshift")
				.setSmallIcon(application.getApplicationInfo().icon)
				.setContentTitle(application.getPackageManager().getApplicationLabel(application.getApplicationInfo()))
				.setContentText(message)
				.setAutoCancel(true)
				.build());
	}
}
