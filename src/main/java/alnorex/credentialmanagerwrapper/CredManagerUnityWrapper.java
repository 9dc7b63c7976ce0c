/*
 * Runs Google ID-token sign-in through the Android Credential Manager for a Unity app and reports
 * the outcome through a CredManagerCallback. authorize resets the retry flag, stores the callback
 * and client id, builds the shared objects, then asks only for previously authorized accounts.
 * Results reach handleSignIn, which passes the ID token on. Errors reach handleSignInError, which
 * reports cancellation, retries once with all accounts, or reports the error. signOut needs a
 * prior authorize, because only authorize creates _credentialManager.
 */
package alnorex.credentialmanagerwrapper;

import android.app.Activity;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

public class CredManagerUnityWrapper
{
  /**
   * Static, so one flag is shared by every instance. authorize sets it false and the first
   * non-cancel error sets it true, which allows exactly one retry per authorize call.
   */
  public static boolean IsSecondAttemptInvoked = false;
  /**
   * Read only when a result arrives, so each result goes to whichever callback the most recent
   * authorize stored.
   */
  private CredManagerCallback _callback;
  private Activity _baseActivity;
  private CredentialManager _credentialManager;
  private Executor _credManagerRequestExecutor;
  private CredentialManagerCallback<GetCredentialResponse, GetCredentialException> _credManagerRequestCallback;
  private String _serverClientId;
  private static Class<?> _unityPlayer;

  private void handleSignIn(GetCredentialResponse result)
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "handlesign in");
    Credential credential = result.getCredential();
    // Only a custom credential of the Google ID token type is reported; for any other credential
    // no callback method runs.
    if (credential instanceof CustomCredential && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType()))
    {
      try
      {
        // createFrom parses the credential's data bundle; any exception it throws goes to OnError
        // with its message, which may be null.
        GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
        _callback.OnSuccessAuth(googleIdTokenCredential.getIdToken());
      } catch (Exception e)
      {
        _callback.OnError(e.getMessage());
        Log.e(CredManagerWrapperConstants.LOG_TAG, "Received an invalid google id token response", e);
      }
    }
  }

  private void handleSignInError(GetCredentialException exception)
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "handlesign in error " + exception.getMessage() + " .secondattemptinvoked: " + CredManagerUnityWrapper.IsSecondAttemptInvoked);

    // Cancellation is recognised only by message text. OnCanceled ends the authorize call, with
    // no retry and no error.
    if (exception.getMessage() != null && exception.getMessage().contains("is cancelled by the user"))
    {
      _callback.OnCanceled();
      return;
    }

    // Retry once without restricting to previously authorized accounts
    if (!IsSecondAttemptInvoked)
    {
      // Example: the first request filters to authorized accounts, and a user who never authorized
      // the app gets an error. The flag then becomes true and the request is sent again with the
      // filter off. A second non-cancel failure goes to OnError.
      IsSecondAttemptInvoked = true;
      invokeCredManagerRequest(false);
    } else
    {
      _callback.OnError(exception.getMessage());
    }
  }

  private void invokeCredManagerRequest(boolean onlyAuthorizedAccounts)
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "invoke cred manager request. onlyauthorized: " + onlyAuthorizedAccounts);
    // Builds a single Google ID option: filtering follows onlyAuthorizedAccounts, auto-select is
    // allowed, and the server client id stored by authorize is passed in.
    GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(onlyAuthorizedAccounts)
            .setAutoSelectEnabled(true)
            .setServerClientId(_serverClientId)
            .build();

    GetCredentialRequest credRequest = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();
    Log.e(CredManagerWrapperConstants.LOG_TAG, "invoke cred manager request. before async call");

    // A fresh CancellationSignal is created and not kept, so nothing here can cancel the request;
    // the outcome goes to the shared response handler.
    _credentialManager.getCredentialAsync(_baseActivity,
            credRequest,
            new CancellationSignal(),
            _credManagerRequestExecutor,
            _credManagerRequestCallback);
  }

  public void authorize(CredManagerCallback callback, String googleServerClientId)
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "authorize");
    IsSecondAttemptInvoked = false;
    _callback = callback;
    _serverClientId = googleServerClientId;
    // Activity, manager, executor and handler are created once and reused by later calls; only the
    // callback and client id change each time.
    if (_baseActivity == null)
    {
      _baseActivity = getUnityActivity();
    }
    Log.e(CredManagerWrapperConstants.LOG_TAG, "authorize. create objects");
    if (_credentialManager == null)
    {
      _credentialManager = getCredentialManager();
    }
    if (_credManagerRequestExecutor == null)
    {
      _credManagerRequestExecutor = getExecutor();
    }
    if (_credManagerRequestCallback == null)
    {
      _credManagerRequestCallback = getCredentialRequestCallback();
    }
    invokeCredManagerRequest(true);
  }

  public void signOut()
  {
    CredentialManagerCallback<Void, ClearCredentialException> clearCallback = new CredentialManagerCallback<Void, ClearCredentialException>()
    {
      @Override
      public void onError(ClearCredentialException e)
      {
        Log.e(CredManagerWrapperConstants.LOG_TAG, "clear credential manager exception: " + e.getMessage());
      }

      @Override
      public void onResult(Void unused)
      {

      }
    };
    ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
    // Uses a new inline executor rather than the cached one; failures are only logged and success
    // does nothing, so the caller learns no outcome.
    _credentialManager.clearCredentialStateAsync(clearRequest, new CancellationSignal(), getExecutor(), clearCallback);
  }

  private CredentialManager getCredentialManager()
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "get cred manager");
    return CredentialManager.Companion.create(_baseActivity.getApplicationContext());
  }

  // Runs callbacks directly on the calling thread
  private Executor getExecutor()
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "get executor");
    return new Executor()
    {
      @Override
      public void execute(Runnable runnable)
      {
        runnable.run();
      }
    };
  }

  private CredentialManagerCallback<GetCredentialResponse, GetCredentialException> getCredentialRequestCallback()
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "get callback");
    return new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>()
    {
      @Override
      public void onResult(GetCredentialResponse getCredentialResponse)
      {
        handleSignIn(getCredentialResponse);
      }

      @Override
      public void onError(GetCredentialException e)
      {
        handleSignInError(e);
      }
    };
  }

  /**
   * Reads the static currentActivity field of the Unity player class by reflection and caches the
   * class object; any failure is logged at debug level and yields null.
   */
  private static Activity getUnityActivity()
  {
    Log.e(CredManagerWrapperConstants.LOG_TAG, "get unity activity");
    Activity result = null;
    try
    {
      if (_unityPlayer == null)
      {
        _unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
      }
      Field field = _unityPlayer.getField("currentActivity");

      result = (Activity) field.get(null);

      if (result == null)
      {
        Log.d(CredManagerWrapperConstants.LOG_TAG, "Current unity activity is null");
      }
    } catch (Exception ex)
    {
      Log.d(CredManagerWrapperConstants.LOG_TAG, ex.toString());
    }

    return result;
  }
}
