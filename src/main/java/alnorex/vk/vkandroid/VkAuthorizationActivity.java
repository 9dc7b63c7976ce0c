/*
 * Runs VK login for the scope names passed by authorize, reports the outcome to the static
 * callback and closes itself. onCreate maps the names to VKScope values and launches login.
 * onActivityResult reports success or failure and marks the callback as called. onDestroy uses
 * that flag to send a cancelled error when no result was reported, for example when the activity
 * is closed before login finishes.
 */
package alnorex.vk.vkandroid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;
import java.util.List;

public class VkAuthorizationActivity extends ComponentActivity implements ActivityResultCallback<VKAuthenticationResult>{

    /**
     * Set by VkAndroidSdkWrapper.authorize before this activity starts; being static, it is shared
     * by all instances.
     */
    public static VkAuthorizationCallback sAuthorizationCallback;

    /**
     * Set just before a result is reported, so that onDestroy does not report a second time.
     */
    private boolean _sAuthorizationCallbackCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the login window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        String[] data = getIntent().getStringArrayExtra(VkConsts.SCOPE_NAME);
        List<VKScope> scopeList = new ArrayList<>();
        String logStr = "";
        if(data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                try {
                    // Names are trimmed and uppercased, for example " wall " becomes WALL. An
                    // unknown name throws, is logged and skipped, so login runs with the remaining
                    // scopes, possibly none.
                    VKScope scope = VKScope.valueOf(data[i].trim().toUpperCase());
                    scopeList.add(scope);
                    logStr += scope.toString() + "; ";
                }
                catch(Exception ex){
                    Log.e(VkConsts.LOG_TAG, "VkAuthorizationCallback.onCreate got exception in scope reading: "+ex.toString());
                }
            }
        }

        Log.d(VkConsts.LOG_TAG,"Calling VK.login with scopes("+(data != null ? data.length : 0)+") : "+logStr);
        VK.login(this, this).launch(scopeList);
    }

    @Override
    public void onActivityResult(VKAuthenticationResult vkAuthenticationResult) {
        Log.d(VkConsts.LOG_TAG,"VK onActivityResult");

        // A null result is ignored: nothing is reported and the activity stays open.
        if (vkAuthenticationResult == null) return;


        if(vkAuthenticationResult instanceof VKAuthenticationResult.Success){
            VKAuthenticationResult.Success vkAuthSuccess = (VKAuthenticationResult.Success) vkAuthenticationResult;

            // Without a callback the method returns without finishing or setting the flag, so
            // onDestroy later logs the same problem.
            if(sAuthorizationCallback == null) {
                Log.e(VkConsts.LOG_TAG, "Callback is not set!");
                return;
            }
            Log.d(VkConsts.LOG_TAG,"VK authorization callback with success");
            _sAuthorizationCallbackCalled = true;
            // The user id's long value is boxed to match the callback's Long parameter.
            sAuthorizationCallback.onSuccess(vkAuthSuccess.getToken().getAccessToken(), vkAuthSuccess.getToken().getUserId().getValue());
            finish();
        }
        if(vkAuthenticationResult instanceof VKAuthenticationResult.Failed){
            VKAuthenticationResult.Failed vkAuthFailure = (VKAuthenticationResult.Failed) vkAuthenticationResult;

            if(sAuthorizationCallback == null) {
                Log.e(VkConsts.LOG_TAG, "Callback is not set!");
                return;
            }
            VKAuthException vkAuthException = vkAuthFailure.getException();
            Log.d(VkConsts.LOG_TAG, "WebViewError: "+ vkAuthException.getWebViewError() + "authError: " + vkAuthException.getAuthError());
            Log.d(VkConsts.LOG_TAG,"VK authorization callback with error:  message: "+ vkAuthFailure.getException().getMessage() + " authError:" + vkAuthFailure.getException().getAuthError());
            _sAuthorizationCallbackCalled = true;
            // The code is always 0; cancelled is true only when the auth error text contains
            // "Authentication cancelled".
            sAuthorizationCallback.onError(0, vkAuthFailure.getException().getAuthError().contains("Authentication cancelled"), vkAuthFailure.getException().getLocalizedMessage());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-inflates the auth dialog layout after rotation or any other handled configuration
        // change.
        setContentView(R.layout.vk_webview_auth_dialog);
    }

    @Override
    public void onDestroy(){
        // Covers every exit where no result was reported, and reports it as cancelled.
        if(!_sAuthorizationCallbackCalled) {
            if(sAuthorizationCallback == null) {
                Log.e(VkConsts.LOG_TAG, "Callback is not set!");
            } else {
                sAuthorizationCallback.onError(0, true, "Destroyed without calling callback");
            }
        }
        super.onDestroy();

    }
}
