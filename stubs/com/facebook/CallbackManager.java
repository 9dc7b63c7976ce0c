// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the callbacks that
// the SDK's login and dialogs registered by request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	class Factory {
		public static CallbackManager create() {
			return new Registry();
		}
	}

	/** The registry behind a CallbackManager; the SDK's classes register their handlers here. */
	class Registry implements CallbackManager {
		private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

		public void register(int requestCode, ResultHandler handler) {
			if (handler == null) {
				handlers.remove(requestCode);
			} else {
				handlers.put(requestCode, handler);
			}
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			ResultHandler handler = handlers.get(requestCode);
			if (handler == null) {
				return false;
			}
			handler.onActivityResult(resultCode, data);
			return true;
		}
	}
}
