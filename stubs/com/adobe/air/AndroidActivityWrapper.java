// Stand-in for the AIR runtime's AndroidActivityWrapper (com.adobe.air): hands the AIR activity's
// results on to the listeners that extensions add.
package com.adobe.air;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	/** What a listener of the AIR activity's results implements. */
	public interface ActivityResultCallback {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();
	private final List<ActivityResultCallback> listeners = new ArrayList<ActivityResultCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return INSTANCE;
	}

	public synchronized void addActivityResultListener(ActivityResultCallback listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeActivityResultListener(ActivityResultCallback listener) {
		listeners.remove(listener);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		final List<ActivityResultCallback> copy;
		synchronized (this) {
			copy = new ArrayList<ActivityResultCallback>(listeners);
		}
		for (ActivityResultCallback listener : copy) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
