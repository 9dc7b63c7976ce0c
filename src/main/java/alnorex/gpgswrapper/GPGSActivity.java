/*
 * Runs the Play Games Services sign-in in its own activity and hands the server auth code to the
 * static callback held by GPGSUnityWrapper. GPGSUnityWrapper.Sign stores the callback and starts
 * this activity with the "appId" extra. onCreate initializes the SDK, checks whether the player is
 * already authenticated, signs in if not, and then requests server-side access. Each completion
 * branch reports through the shared callback, sets it to null so no later result can reach it, and
 * finishes the activity.
 */
package alnorex.gpgswrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

public class GPGSActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This path only logs and closes the activity; it never reports to the callback.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(GPGSWrapperConstants.LOG_TAG, "onactivityresult");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below KitKat the whole flow is skipped and no callback method is called from here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.w(GPGSWrapperConstants.LOG_TAG, "playgamessdk initialize");
            // The SDK is initialized on every launch, before the sign-in client is taken from it.
            PlayGamesSdk.initialize(this);
            GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
            Log.w(GPGSWrapperConstants.LOG_TAG, "playgamessdk initialize client: " + gamesSignInClient);

            gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
                // A failed check counts as not authenticated, and getResult is read only after
                // isSuccessful, because reading it from a failed task would throw.
                boolean isAuthenticated =
                        (isAuthenticatedTask.isSuccessful() &&
                                isAuthenticatedTask.getResult().isAuthenticated());

                if (isAuthenticated) {
                    // Continue with Play Games Services
                    Log.w(GPGSWrapperConstants.LOG_TAG, "isAuthenticated");
                    // The "appId" extra is passed as the server client id, and true is the
                    // forceRefreshToken flag of requestServerSideAccess.
                    gamesSignInClient.requestServerSideAccess(getIntent().getStringExtra("appId"),true)
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    Log.w(GPGSWrapperConstants.LOG_TAG, "complete success. Callback: " + GPGSUnityWrapper.callback);
                                    String serverAuthCode = task.getResult();
                                    if(GPGSUnityWrapper.callback != null)
                                    {
                                        GPGSUnityWrapper.callback.OnSuccessAuth(serverAuthCode);
                                        // Setting the static field to null makes the callback
                                        // single-use: a later result from another listener finds
                                        // null and does nothing.
                                        GPGSUnityWrapper.callback = null;
                                        finish();
                                    }
                                } else {
                                    Log.w(GPGSWrapperConstants.LOG_TAG, "error");
                                    if(GPGSUnityWrapper.callback != null)
                                    {
                                        GPGSUnityWrapper.callback.OnError("request serversideaccess task failed");
                                        GPGSUnityWrapper.callback = null;
                                        finish();
                                    }
                                }
                            });
                } else {
                    Log.w(GPGSWrapperConstants.LOG_TAG, "isAuthenticated ELSE");
                    // The sign-in result does not decide the outcome. Success and failure are only
                    // logged, the server-side access request below runs either way, and that
                    // request's own result picks the callback method.
                    gamesSignInClient.signIn().addOnCompleteListener(taskSignin ->
                    {
                        if(taskSignin.isSuccessful())
                        {
                            Log.w(GPGSWrapperConstants.LOG_TAG, "isAuthenticated ELSE task success");
                        }
                        else
                        {
                            Exception res = taskSignin.getException();
                            Log.w(GPGSWrapperConstants.LOG_TAG, "isAuthenticated ELSE task failed " + res);
                        }

                        // This is the same request as in the authenticated branch, with the same
                        // extra and flag.
                        gamesSignInClient.requestServerSideAccess(getIntent().getStringExtra("appId"),true)
                                .addOnCompleteListener(task -> {
                                    Log.w(GPGSWrapperConstants.LOG_TAG, "isAuthenticated ELSE oncomplete");
                                    if (task.isSuccessful()) {

                                        String serverAuthCode = task.getResult();
                                        if(GPGSUnityWrapper.callback != null)
                                        {
                                            GPGSUnityWrapper.callback.OnSuccessAuth(serverAuthCode);
                                            GPGSUnityWrapper.callback = null;
                                            finish();
                                        }
                                    } else {
                                        Log.w(GPGSWrapperConstants.LOG_TAG, "isAuthenticated ELSE oncomplete ELSE");
                                        // As in the success branch, OnError fires and the activity
                                        // finishes only while a callback is still set.
                                        if(GPGSUnityWrapper.callback != null)
                                        {
                                            GPGSUnityWrapper.callback.OnError("request serversideaccess task failed");
                                            GPGSUnityWrapper.callback = null;
                                            finish();
                                        }
                                    }
                                });
                    });
                }
            });
        }
    }
}
