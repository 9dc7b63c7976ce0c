// Stand-in for the Firebase C++ SDK's ListenerService: the messaging service whose callbacks an
// app overrides; the host (Android, Robolectric) starts it and hands it messages.
package com.google.firebase.messaging.cpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Extends plain Service where Firebase's extends FirebaseMessagingService, and its callbacks here
 * only log.
 */
public class ListenerService extends Service {
	private static final String TAG = "FIREBASE_LISTENER";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
		Log.d(TAG, "message received: " + message.getData());
	}

	public void onSendError(String msgId, Exception exception) {
		Log.d(TAG, "send error: " + msgId);
	}

	public void onNewToken(String token) {
		Log.d(TAG, "new token");
	}
}
