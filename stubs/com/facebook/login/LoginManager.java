// Stand-in for the Facebook SDK's LoginManager: login through the SDK's screen (FacebookActivity),
// whose result comes back through the registered CallbackManager; logout forgets the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback == null ? null
				: (resultCode, data) -> deliver(resultCode, data, callback));
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (!FacebookSdk.isInitialized()) {
			throw new FacebookException("The SDK has not been initialized.");
		}
		// The permissions are ignored in this stub, while the SDK sends them with the login
		// request and reports the granted ones in its result.
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
	}

	public void logOut() {
		setCurrent(null, null, null);
	}

	private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (data != null && data.getStringExtra(FacebookActivity.EXTRA_ERROR) != null) {
			callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
		} else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
			callback.onCancel();
		} else {
			AccessToken token = setCurrent(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
					data.getStringExtra(FacebookActivity.EXTRA_USER_ID), data.getStringExtra(FacebookActivity.EXTRA_NAME));
			callback.onSuccess(new LoginResult(token));
		}
	}

	/** Stores the token and profile of a login, or clears them. */
	private static AccessToken setCurrent(String token, String userId, String name) {
		AccessToken accessToken = token == null ? null
				: new AccessToken(token, userId, System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
		AccessToken.setCurrentAccessToken(accessToken);
		Profile.setCurrentProfile(token == null ? null : new Profile(userId, name));
		return accessToken;
	}
}
