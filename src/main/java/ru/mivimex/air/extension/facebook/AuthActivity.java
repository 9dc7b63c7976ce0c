/*
 * Runs the Facebook login flow in its own activity and reports the outcome to the shared
 * FacebookContext instance. onCreate creates a CallbackManager, registers an FBLoginCallback built
 * around this activity, and starts a read-permission login. onActivityResult must forward results
 * to that manager for the login to complete. The three login* methods turn an outcome into a
 * status event or a token dispatch, and each then finishes the activity.
 */
package ru.mivimex.air.extension.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.facebook.callbacks.FBLoginCallback;

public class AuthActivity extends Activity {
    private static final String TAG = "FB_AuthActivity";

    private Bundle _extras;

    private CallbackManager _callbackManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Снимаем callback логина
        LoginManager.getInstance().registerCallback(_callbackManager, null);
    }

    public void loginCanceled()
    {
        Air.logD(TAG, "FB_AuthActivity::onCancel");
        // FacebookContext.instance is static and is set by the context constructor, so an outcome
        // is reported only when a context exists; the activity closes either way.
        if (FacebookContext.instance != null) FacebookContext.instance.dispatchStatusEventAsync(FacebookContext.LOGIN_CANCELED, "");
        finish();
    }

    public void loginError(String e)
    {
        Air.logD(TAG, "FB_AuthActivity::onError" + e);

        if (FacebookContext.instance != null) {
            // The error text is only logged; the LOGIN_FAILED event carries an empty string.
            FacebookContext.instance.dispatchStatusEventAsync(FacebookContext.LOGIN_FAILED, "");
        }

        finish();
    }

    public void loginSuccess(LoginResult loginResult)
    {
        Air.logD(TAG, "FB_AuthActivity::onSuccess");

        AccessToken token = loginResult.getAccessToken();
        Air.logD(TAG, "FB_AuthActivity::onSuccess - token received");

        if (FacebookContext.instance != null) {
            // dispatchToken sends the token string as a TOKEN_READY event, the same event that
            // authorize sends when it reuses a still-valid token.
            FacebookContext.instance.dispatchToken(token);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Air.logD(TAG, "FB_AuthActivity::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Перенаправляем вызов
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Air.logD(TAG, "FB_AuthActivity::onCreate");
        super.onCreate(savedInstanceState);

        // Сохраняем экстраданные
        _callbackManager = CallbackManager.Factory.create();
        _extras = getIntent().getExtras();

        // Заходим через ридонли!
        FBLoginCallback callback = new FBLoginCallback(this);
        LoginManager.getInstance().registerCallback(_callbackManager, callback);
        // Asks for email, user_friends and user_gender read permissions; the login result comes
        // back through onActivityResult into _callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_friends", "user_gender"));
    }


    @Override
    public void onResume() {
        Air.logD(TAG, "FB_AuthActivity::onResume");
        super.onResume();
    }

}
