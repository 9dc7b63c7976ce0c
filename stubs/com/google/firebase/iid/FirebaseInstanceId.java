// Stand-in for Firebase's FirebaseInstanceId: one instance id and push token per install, made
// the first time they are asked for and kept in the app's storage.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
	private final FirebaseApp app;

	private FirebaseInstanceId(FirebaseApp app) {
		this.app = app;
	}

	/** Throws IllegalStateException while the default FirebaseApp is not initialized. */
	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId(FirebaseApp.getInstance());
	}

	public Task<InstanceIdResult> getInstanceId() {
		SharedPreferences store = app.getApplicationContext()
				.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
		String id = store.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
			String token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
			store.edit().putString("id", id).putString("token", token).commit();
		}
		final String token = store.getString("token", null);
		// Completes at once, while Firebase fetches the token from its servers asynchronously.
		return Task.forResult(() -> token);
	}
}
