/*
 * Runs Google sign-in or sign-out as a short-lived step between the Unity activity and Google's
 * sign-in screen. onCreate builds a client from the server client id and scopes that
 * SignInUnityWrapper stored in static fields, then reads the intent extras to pick a flow. For
 * sign-in it starts Google's intent with GOOGLE_ACTIVITY_REQUEST_CODE. onActivityResult then turns
 * the returned task into one call on the static callback (success with the server auth code,
 * cancel or error) before finishing. SignInUnityWrapper must set those statics before this
 * activity starts.
 */
package alnorex.signinwrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends Activity {
    /**
     * Built in onCreate before either flow runs; authorize and signOut both use it without a null
     * check.
     */
    private GoogleSignInClient _signInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(SignInWrapperConstants.LOG_TAG, "oncreate: ");

        createSignInClient();

        Intent intent = getIntent();
        // Auth takes precedence: if both extras are true only authorize runs, and if neither is
        // set nothing is started and the activity is not finished.
        boolean isAuthNeeded = intent.getBooleanExtra(SignInWrapperConstants.IS_AUTH_FLOW_KEY, false);
        boolean isSignOutNeeded = intent.getBooleanExtra(SignInWrapperConstants.IS_SIGNOUT_FLOW_KEY, false);

        if (isAuthNeeded) {
            Log.d(SignInWrapperConstants.LOG_TAG, "oncreate. authorize");
            authorize();
        } else if (isSignOutNeeded) {
            signOut();
        }
    }

    private void createSignInClient() {
        Log.d(SignInWrapperConstants.LOG_TAG, "createsigninclient");

        // Converts the static scope strings into Scope objects in the same order, e.g. {"a","b"}
        // gives two Scopes; a null array gives an empty one, so no extra scopes are requested.
        Scope[] scopes;
        if (SignInUnityWrapper.requiredScopes == null) {
            scopes = new Scope[0];
        } else {
            List<Scope> scopesList = new ArrayList<Scope>();
            for (int i = 0; i < SignInUnityWrapper.requiredScopes.length; i++) {
                scopesList.add(new Scope(SignInUnityWrapper.requiredScopes[i]));
            }

            scopes = new Scope[scopesList.size()];
            for (int i = 0; i < scopesList.size(); i++) {
                scopes[i] = scopesList.get(i);
            }
        }

        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestServerAuthCode(SignInUnityWrapper.serverClientId);
        // requestScopes takes one Scope plus varargs, so the first scope fills the required
        // argument and the full array follows; zero scopes skip this because scopes[0] would
        // throw.
        if (scopes.length > 0) {
            builder.requestScopes(scopes[0], scopes);
        }

        _signInClient = GoogleSignIn.getClient(this, builder.build());
    }

    private void authorize() {
        Log.d(SignInWrapperConstants.LOG_TAG, "authorize");
        // The result comes back to onActivityResult under GOOGLE_ACTIVITY_REQUEST_CODE.
        Intent signInIntent = _signInClient.getSignInIntent();
        startActivityForResult(signInIntent, SignInWrapperConstants.GOOGLE_ACTIVITY_REQUEST_CODE);
    }

    private void signOut() {
        // Finishes at once without waiting for the returned task, and no callback is invoked for
        // sign-out.
        _signInClient.signOut();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(SignInWrapperConstants.LOG_TAG, "onStart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(SignInWrapperConstants.LOG_TAG, "onActivityResult " + requestCode);

        // Results under any other request code are ignored and do not finish the activity.
        if (requestCode == SignInWrapperConstants.GOOGLE_ACTIVITY_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.d(SignInWrapperConstants.LOG_TAG, "handlesigninresult");

        try {
            // getResult rethrows a failure as ApiException, whose status code then picks the
            // callback.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(SignInWrapperConstants.LOG_TAG, "handlesigninresult. Signed acc: " + account.getEmail());
            // Passes the server auth code that createSignInClient requested for the server client
            // id.
            SignInUnityWrapper.callback.OnSuccessAuth(account.getServerAuthCode());
        } catch (ApiException e) {
            String desc = "Code: " + e.getStatusCode() + ". Message: " + e.getMessage();
            Log.w(SignInWrapperConstants.LOG_TAG, "handlesigninresult exception. " + desc);

            // Status 12501 is reported as a cancellation; any other code goes to OnError with the
            // text built above, e.g. "Code: 7. Message: ...".
            if (e.getStatusCode() == 12501) {
                SignInUnityWrapper.callback.OnCanceled();
            } else {
                SignInUnityWrapper.callback.OnError(desc);
            }
        } finally {
            // Finishing in finally closes the activity after success and after an ApiException
            // alike, returning to the Unity activity.
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(SignInWrapperConstants.LOG_TAG, "ondestroy");
    }
}
