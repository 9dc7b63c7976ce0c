/*
 * Forwards each login outcome from the Facebook SDK to the auth activity that started the login,
 * passing the error message or the whole login result; with a null activity every outcome is
 * dropped.
 */
package ru.mivimex.air.extension.facebook.callbacks;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import ru.mivimex.air.extension.facebook.AuthActivity;

public class FBLoginCallback implements FacebookCallback<LoginResult> {

	private AuthActivity _activity;
	
	public FBLoginCallback(AuthActivity activity) {
		super();
		_activity = activity;
	}
	
	@Override
	public void onCancel() {
		if (_activity != null) {
			_activity.loginCanceled();
		}
	}

	@Override
	public void onError(FacebookException error) {
		if (_activity != null) {
			_activity.loginError(error.getMessage());
		}
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		if (_activity != null) {
			_activity.loginSuccess(loginResult);
		}
	}

}
