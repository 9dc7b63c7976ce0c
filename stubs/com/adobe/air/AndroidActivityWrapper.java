// Stand-in for the AIR runtime's AndroidActivityWrapper (com.adobe.air): hands the AIR activity's
// results on to the listeners that extensions add.
package com.adobe.air;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	private static final AndroidActivityWrapper INSTANCE = new AndroidActivityWrapper();
	private final List<PandaActivityResultCallback> listeners = new ArrayList<PandaActivityResultCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return INSTANCE;
	}

	public synchronized void addActivityResultListener(PandaActivityResultCallback listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeActivityResultListener(PandaActivityResultCallback listener) {
		listeners.remove(listener);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		final List<PandaActivityResultCallback> copy;
		synchronized (this) {
			copy = new ArrayList<PandaActivityResultCallback>(listeners);
		}
		for (PandaActivityResultCallback listener : copy) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
