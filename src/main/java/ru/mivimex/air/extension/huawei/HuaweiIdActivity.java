/*
 * Runs Huawei ID sign-in inside its own activity and hands the result to HuaweiContext. onCreate
 * stores new auth parameters and a service in HuaweiContext.instance, so that instance must
 * already exist, then tries a silent sign-in. If the silent attempt fails with an ApiException,
 * the interactive sign-in page opens and its result comes back through onActivityResult. Every
 * successful path ends in onAuthSuccess, which calls dispatchToken and finishes.
 */
package ru.mivimex.air.extension.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdActivity extends Activity
{
    private static final String TAG = "Huawei_HuaweiIdActivity";

    private Bundle _extras;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requests profile and authorization code; logout builds the same parameters, so both act
        // on one sign-in configuration.
        HuaweiContext.instance.mAuthParam = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setProfile()
                .setAuthorizationCode()
                .createParams();

        HuaweiContext.instance.mAuthManager = HuaweiIdAuthManager.getService(HuaweiIdActivity.this, HuaweiContext.instance.mAuthParam);

        silentSignIn();
    }

    /**
     * Opens interactive sign-in under REQUEST_SIGN_IN_LOGIN; onActivityResult handles it the same
     * way as the code request.
     */
    private void signIn() {
        Log.i(TAG, "signIn");
        startActivityForResult(HuaweiContext.instance.mAuthManager.getSignInIntent(), Constant.REQUEST_SIGN_IN_LOGIN);
    }

    private void signInCode() {
        Log.i(TAG, "signInCode");
        startActivityForResult(HuaweiContext.instance.mAuthManager.getSignInIntent(), Constant.REQUEST_SIGN_IN_LOGIN_CODE);
    }

    /**
     * Both listeners attach to the same task; a failure that is not an ApiException starts no
     * sign-in and leaves this activity open.
     */
    private void silentSignIn() {
        Log.i(TAG, "silentSignIn");
        Task<AuthHuaweiId> task = HuaweiContext.instance.mAuthManager.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                Log.i(TAG, "silentSignIn - success");
                onAuthSuccess(authHuaweiId);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "silentSignIn - failure");
                if (e instanceof ApiException) {
                    Log.i(TAG,"silentSignIn - singIn");
                    signInCode();
                }
            }
        });
    }

    /**
     * Only whether the token and code exist is logged, not their values. The activity finishes
     * even when HuaweiContext.instance is null, and the result is then dropped.
     */
    private void onAuthSuccess(AuthHuaweiId authHuaweiId) {
        Log.i(TAG, "onAuthSuccess");
        String name = authHuaweiId.getDisplayName();
        String token = authHuaweiId.getAccessToken();
        String code = authHuaweiId.getAuthorizationCode();

        Log.i(TAG, "onAuthSuccess - display name: "+name);
        Log.i(TAG, "onAuthSuccess - access token received: "+(token != null));
        Log.i(TAG, "onAuthSuccess - auth code received: "+(code != null));
        if(HuaweiContext.instance != null){
            HuaweiContext.instance.dispatchToken(token, name, code);
        }
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes parse the result the same way; a failed result finishes without
        // telling HuaweiContext.
        if (requestCode == Constant.REQUEST_SIGN_IN_LOGIN) {
            //Handle the sign in status for the login API.
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);

            if (authHuaweiIdTask.isSuccessful()) {
                Log.i(TAG, "onActivityResult - signIn get code success.");
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                onAuthSuccess(huaweiAccount);
            } else {
                Log.i(TAG, "signIn failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                finish();
            }
        }
        if (requestCode == Constant.REQUEST_SIGN_IN_LOGIN_CODE) {
            //Handle the sign in status for the login API.
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);

            if (authHuaweiIdTask.isSuccessful()) {
                Log.i(TAG, "onActivityResult - signIn get code success.");
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                onAuthSuccess(huaweiAccount);
            } else {
                Log.i(TAG, "onActivityResult - signIn get code failed: " +
                        ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                finish();
            }
        }
    }

    /**
     * Lifecycle overrides only call through to Activity.
     */
    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
