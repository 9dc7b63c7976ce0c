/*
 * Handles Google sign-in and Play Games screens for the extension. init builds a sign-in client
 * that asks for an ID token, a server auth code and extra scopes, and registers this object for
 * activity results. authorize tries a silent sign-in and falls back to the interactive screen,
 * whose result returns through onActivityResult; either path stores the account's token, code,
 * name and photo and dispatches the sign-in event. The getters return those stored values, which
 * stay null until a sign-in succeeds. Achievement and leaderboard calls look up the last signed-in
 * account themselves.
 */
package ru.mivimex.air.extension.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import ru.mivimex.air.extension.ExtensionContext;

public class GoogleContext extends ExtensionContext implements AndroidActivityWrapper.ActivityResultCallback {
	
	////////////////////////////////////////////////////////////////////////////
    // GLOBALS
    ////////////////////////////////////////////////////////////////////////////

	private static final String TAG = "GoogleContext";
	
	// Google Play Games client integration support
	private static final boolean GOOGLE_GAMES_INTEGRATION_SUPPORT = true;
	
	// Events
	public static final String EV_SIGN_IN = "ev_google_sign_in";
	public static final String EV_CONNECTED = "ev_google_connected";
	public static final String EV_ACCESS_REVOKED = "ev_google_access_revoked";
	// Events (connection handling)
	public static final String EV_CONNECT_FAIL = "ev_google_connect_fail";
	public static final String EV_CONNECT_FAIL_GCM_UPDATE_REQUIRED = "ev_google_connect_fail_gcm_update_required";
	public static final String EV_GAMES_TOP_READY = "ev_google_games_top_ready";
	
	
	/**
	 * Client ID from init, passed both to requestIdToken and to requestServerAuthCode.
	 */
	private String clientID;
	// Google sign in
	private GoogleSignInAccount signInAccount;
	private GoogleSignInClient mGoogleSignInClient;
    private String idToken;
    private String serverAuthCode;
    private String accountName;
    private Uri accountPhoto;
    private boolean googleApiInProgress;
    
    private final static int googleApiConnectErrorLimit = 5;
    
	////////////////////////////////////////////////////////////////////////////
    // ACTIVITY RELATED CODE
    ////////////////////////////////////////////////////////////////////////////
	
	// Activity wrapper used to receive activity results
	private AndroidActivityWrapper aaw;
	// Request code to use when launching the sign-in activity
    private static final int RC_SIGN_IN = 666;
    
	/**
	 * Only the sign-in request code leads to account handling; returns from the achievements and
	 * leaderboard screens are just logged, and any other code is ignored.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if (requestCode == RC_SIGN_IN) {
	        Log.i(TAG, "::onActivityResult (resultCode = " + resultCode + ")");	      
	        // A failed or canceled sign-in shows up as an ApiException when handleSignInResult
	        // reads this task.
	        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
	        handleSignInResult(task);
			
		} else if (requestCode == ACHIEVEMENTS_INTENT || requestCode == LEADERBOARD_INTENT) {
			// Returned from the achievements or leaderboard activity
			Log.d(TAG, "::onActivityResult - Returned from achievements");
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR / DESTRUCTOR
	////////////////////////////////////////////////////////////////////////////
	
	private Boolean initialized = false;
	/**
	 * Registers the callable function names; init must still run before authorize, signIn or
	 * signOut can use the sign-in client.
	 */
	public GoogleContext() {
		super();
		addFunctions(
				"init",
				"authorize",
				"connect",
				"isConnected",
				"disconnect",
				"getAccountName",
				"getIdToken",
				"getServerAuthCode",
				"signOut",
				"getCurrentPerson",
				
				"showAchievements",
				"showLeaderboards",
				"sendAchievement",
				"sendTopScores",
				"isSignedIn"
				
				);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// dispose() releases the activity result listener
	@Override
	public void dispose() {
		// ensure activity result listener is removed
		if (aaw!= null) {
			// Removing the listener stops the wrapper calling into a disposed context; clearing
			// initialized lets a later init register again and rebuild the client.
			aaw.removeActivityResultListener(this);
			aaw = null;
		}
		initialized = false;
		// call original dispose()
		super.dispose();
	}
	////////////////////////////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////////////////////////////
	// CONNECTION HANDLING
	
	private void handleSignInResult(Task<GoogleSignInAccount> task) {
		Log.d(TAG, "::handleSignInResult");
        // end of interactive connect operation
        googleApiInProgress = false;

        try {        	
            // getResult throws ApiException when sign-in failed, which takes the catch path and
            // dispatches the connect-fail event instead of the sign-in event.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            updateUI(account);
            
        } catch (ApiException e) {
            Log.d(TAG, "::handleSignInResult - fail");
            dispatch(GoogleContext.EV_CONNECT_FAIL);
            
        }
    }

	/**
	 * Copies the account fields before dispatching, so a listener reacting to the sign-in event
	 * can already read them through the getters.
	 */
	private void updateUI(GoogleSignInAccount account) {    	
    	Log.d(TAG, "::updateUI");
    	signInAccount = account;
    	idToken = signInAccount.getIdToken();
    	serverAuthCode = signInAccount.getServerAuthCode();
		accountName = signInAccount.getDisplayName();
		accountPhoto = signInAccount.getPhotoUrl();
		
		dispatch(GoogleContext.EV_SIGN_IN);
    }
		
    public void authorize() {
    	Log.d(TAG, "::authorize");
       
		// init must run first, since the sign-in client is only created there.
		Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
		// Binding the listener to the activity ties its delivery to that activity's lifecycle.
		task.addOnCompleteListener(getActivity(), new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					// The signed in account is stored in the task's result.
					Log.d(TAG, "signInSilently(): success");
					GoogleSignInAccount signedInAccount = task.getResult();
					updateUI(signedInAccount);
				} else {
					// Player will need to sign-in explicitly using via UI
					Log.d(TAG, "signInSilently(): failure");
					// The interactive result arrives later through onActivityResult, not through
					// this listener.
					signIn();
				}
			}
		});
	}
    
    /**
     * Dispatches the connected event at once; no connection is made, and isConnected below reports
     * true regardless of state.
     */
    public void connect() {
    	Log.d(TAG, "::connect");
		dispatch( GoogleContext.EV_CONNECTED );
	}

	
    public void disconnect() {
    	Log.d(TAG, "::disconnect");
	}
	
	public boolean isConnected() {
		return true;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// OTHER
	////////////////////////////////////////////////////////////////////////////
		
	public boolean isSignedIn() {
		GoogleSignInAccount lastSignedInAccount; 
		// Any exception from the lookup counts as not signed in.
		try {
			lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
		  	return (lastSignedInAccount != null);
		  	
		} catch (Exception e) {
			return false;
		}
	}
	
	
	
	public String getAccountName() {
		return accountName;
	}
	
	public String getIdToken() {
		return idToken;
	}
	
	public String getServerAuthCode() {
		return serverAuthCode;
	}
	
	public void signIn() {
        Log.d(TAG, "::signIn");      
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        
        Activity mainActivity = getActivity();
        // RC_SIGN_IN routes the result back to onActivityResult, where it becomes the sign-in or
        // connect-fail event.
        mainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
    	Log.d(TAG, "::signOut");
    	if (mGoogleSignInClient != null) {
    		// The completion listener does nothing, so the stored token, name and photo are not
    		// cleared here and the getters keep returning them.
    		mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
    	}    	
    }
    
    /**
     * profile_url and birthday are fixed strings, not account data. photo is null until a sign-in
     * gives an account with a photo.
     */
    public HashMap<String, String> getCurrentPerson() {
    	Log.d(TAG, "::getCurrentPerson");
    	HashMap<String, String> info = new HashMap<String, String>();
        info.put("name", accountName);
        info.put("profile_url", "pu");
        info.put("birthday", "bbc");
        info.put("photo", accountPhoto != null ? accountPhoto.toString() : null);
        return info;
    }
    
    public void init(String clientId) {
    	// clientID changes on every call, but the client is built only on the first; a second init
    	// with another ID has no effect until dispose resets initialized.
    	clientID = clientId;
    	if (!initialized) {
    		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
    		aaw.addActivityResultListener(this);
    		
    		Scope profile = new Scope("profile");
    		Scope gender = new Scope("https://www.googleapis.com/auth/user.gender.read");
            // Starts from the default games sign-in options, adds the profile and gender scopes,
            // and passes false so an auth code is not forced to yield a refresh token.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            		.requestIdToken(clientID)
            		.requestScopes(profile, gender)
            		.requestServerAuthCode(clientID, false);
        
    		GoogleSignInOptions gso = builder.build();
		
    		mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        
    		initialized = true;
    	}
    	Log.i(TAG, "::initialized");
    }
    
    // Google Games services - Handlers
    private static final int ACHIEVEMENTS_INTENT = 66667;
    private static final int LEADERBOARD_INTENT = 66668;
    
    public void showAchievements() {        
    	
    	// Uses the SDK's last signed-in account rather than the stored signInAccount; the screen
    	// opens only if the intent task succeeds.
    	Games.getAchievementsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()))
    	.getAchievementsIntent()
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
            	getActivity().startActivityForResult(intent, ACHIEVEMENTS_INTENT);
            }
       });
    }
    
    public void showLeaderboards() {
    	
    	Games.getLeaderboardsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()))
    	.getAllLeaderboardsIntent()
    	.addOnSuccessListener(new OnSuccessListener<Intent>() {
    		@Override
    		public void onSuccess(Intent intent) {
    			getActivity().startActivityForResult(intent, LEADERBOARD_INTENT);
    		}
    	});
    }
    
    public void sendAchievement(String achievementId) {
    	Games.getAchievementsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()))
    	.unlock(achievementId);
    }
    
    public void sendTopScores(String leaderboardId, double score) {
    	// Math.round on a double yields a long, so a score of 12.5 submits 13 and 12.4 submits 12.
    	Games.getLeaderboardsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity()))
    	.submitScore(leaderboardId, Math.round(score));
    }
    
    
}
