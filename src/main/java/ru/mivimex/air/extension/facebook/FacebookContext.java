/*
 * Bridges an AIR extension to the Facebook SDK. The constructor registers eight function names and
 * stores itself in the static instance, which AuthActivity and the SDK callbacks use to send
 * events back. init must run first, because it sets the app ID that handleOpenURL, logPurchase and
 * fetchDeferredAppLink read. authorize either reuses the current access token or starts
 * AuthActivity, and both paths end in a TOKEN_READY event carrying the token string.
 * showGameRequestDialog hands its arguments to GameRequestActivity as intent extras, and
 * fetchDeferredAppLink answers later with a DEFERRED_APP_LINK event.
 */
package ru.mivimex.air.extension.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;

public class FacebookContext extends ExtensionContext {
    private static final String TAG = "FacebookContext";

    /**
     * Event codes sent through dispatchStatusEventAsync or dispatch; listeners on the other side
     * match these exact strings.
     */
    public static String INITIALIZED = "sdk_initialized";
    public static String TOKEN_READY = "token_ready";
    public static String LOGIN_FAILED = "login_failed";
    public static String LOGIN_CANCELED = "login_canceled";
    public static String DEFERRED_APP_LINK = "deferredAppLink";

    /**
     * Holds the most recently constructed context, since each constructor call replaces it.
     * AuthActivity and init's callback send their events through it.
     */
    public static FacebookContext instance;

    private String _appID;
    private Intent _gameRequestIntent;

    public FacebookContext() {
        super.addFunctions("init", "authorize", "logout", "ui", "handleOpenURL",
                "logPurchase", "showGameRequestDialog", "fetchDeferredAppLink");

        instance = this;
    }

    private Boolean isTokenValid(AccessToken token) {
        Air.logD(TAG, "FacebookContext::isTokenValid - token " + (token != null ? "present" : "null"));

        Profile profile = Profile.getCurrentProfile();

        Air.logD(TAG, "isTokenValid - is profile:" + (profile != null));

        if (profile != null)
        {
            Air.logD(TAG, "isTokenValid - isExpired:" + profile.getFirstName());
            Air.logD(TAG, "isTokenValid - getExpires:" + profile.getId());
            Air.logD(TAG, "isTokenValid - toString:" + profile.toString());
        }


        // A token counts as valid only when it is present, not expired and has a non-empty token
        // string. For example, an unexpired token with an empty string is invalid, and authorize
        // then starts a login. The profile checks above are only logged and do not affect the
        // result.
        return token != null && !token.isExpired() && !TextUtils.isEmpty(token.getToken());
    }

    //-----------------------------------------------------
    //
    //  INIT_FUNCTIONS
    //
    //-----------------------------------------------------
    public void init(final String appID) {
        Air.logD(TAG, "FacebookContext::init - ID: " + appID);
        _appID = appID;
        // The app ID is set before sdkInitialize is called. INITIALIZED is dispatched from the
        // SDK's callback, so it can arrive after init has returned.
        FacebookSdk.setApplicationId(_appID);
        FacebookSdk.sdkInitialize(this.getActivity().getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Air.logD(TAG, "FacebookContext::init - initialized");
                instance.dispatchStatusEventAsync(FacebookContext.INITIALIZED, "");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Air.logD(TAG, "FacebookContext::onActivityResult");
    }

    public void authorize() {
        Air.logD(TAG, "FacebookContext::authorize");
        Air.logD(TAG, "FacebookContext::authorize - getSdkVersion = " + FacebookSdk.getSdkVersion());
        Air.logD(TAG, "FacebookContext::authorize - isInitialized = " + FacebookSdk.isInitialized());
        Air.logD(TAG, "FacebookContext::authorize - appId = " + FacebookSdk.getApplicationId());

        AccessToken token = AccessToken.getCurrentAccessToken();

        // Without a valid cached token, login runs in a separate AuthActivity that reports back
        // through instance; otherwise no login UI is shown.
        if (!isTokenValid(token)) {
            Air.logD(TAG, "FacebookContext::authorize - token is not valid, create AuthActivity");
            Intent authIntent = new Intent(getActivity().getApplicationContext(), AuthActivity.class);
            Air.logD(TAG, "FacebookContext::authorize - start activity");
            getActivity().startActivity(authIntent);
        } else {
            Air.logD(TAG, "FacebookContext::authorize - using old token");
            dispatchToken(token);
        }
    }

    public void logout() {
        Air.logD(TAG, "FacebookContext::logout");
        LoginManager.getInstance().logOut();
    }

    public void ui(HashMap<String, String> params, final String frictionlessRequests) {
    }

    public void handleOpenURL(final String url) {
        Air.logD(TAG, "FacebookContext::handleOpenURL - URL:" + url + "'");
        // _appID is the value stored by init, or null if init has not run; the URL is only logged.
        AppEventsLogger.activateApp(getActivity(), _appID);
    }

    public void dispatchToken(AccessToken token) {
        Air.logD(TAG, "FacebookContext::dispatchToken");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("result", true);
        // Only the token string is sent, under "token", and "result" is always true; the token
        // must be non-null at this point.
        data.put("token", token.getToken());
        dispatch(TOKEN_READY, data);
    }

    public void logPurchase(double value, String currencyStr) {
        BigDecimal valueBD = new BigDecimal(value);
        // Currency.getInstance expects an ISO 4217 code such as "USD" and throws
        // IllegalArgumentException for a code it does not know.
        Currency currency = Currency.getInstance(currencyStr);

        AccessToken token = AccessToken.getCurrentAccessToken();
        // The logger uses the app ID stored by init and the current access token, which is null
        // when no user is logged in.
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity(), _appID, token);
        logger.logPurchase(valueBD, currency);
    }

    public void showGameRequestDialog(String message, String title, String data,
        String filterStr, String to, String actionTypeStr, String objectID)
    {
        Air.logD(TAG, "FacebookContext::showGameRequestDialog");

        // Если интент не был создан, то добавляем его
        if (_gameRequestIntent == null) {
            Air.logD(TAG, "FacebookContext::showGameRequestDialog - create intent");
            _gameRequestIntent = new Intent(getActivity().getApplicationContext(), GameRequestActivity.class);
        }

        // Кладем все эти экстра данные в интент
        _gameRequestIntent.replaceExtras((Bundle) null);
        _gameRequestIntent.putExtra("message", message);
        _gameRequestIntent.putExtra("title", title);
        _gameRequestIntent.putExtra("data", data);
        _gameRequestIntent.putExtra("filterStr", filterStr);
        _gameRequestIntent.putExtra("to", to);
        _gameRequestIntent.putExtra("actionTypeStr", actionTypeStr);
        _gameRequestIntent.putExtra("objectID", objectID);

        Air.logD(TAG, "FacebookContext::showGameRequestDialog - start activity");
        getActivity().startActivity(_gameRequestIntent);
    }

    public void fetchDeferredAppLink() {
        AppLinkData.fetchDeferredAppLinkData(this.getActivity().getApplicationContext(), FacebookSdk.getApplicationId(),
            new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // appLinkData is null when no deferred link exists; both outcomes still
                    // produce an event.
                    Uri targetUri = null;
                    if (appLinkData != null) {
                        targetUri = appLinkData.getTargetUri();
                    }

                    HashMap<String, Object> deferredLinkData = new HashMap<String, Object>();

                    if (null != targetUri) {
                        Air.logD(TAG, "Deferred app link: Target url " + targetUri);
                        deferredLinkData.put("result", true);
                        deferredLinkData.put("targetURL", targetUri.toString());

                        String query = targetUri.getQuery();
                        if (null != query) {
                            deferredLinkData.put("query", query);
                        }
                    } else {
                        Air.logD(TAG, "No deferred app link data found.");
                        deferredLinkData.put("result", false);
                        deferredLinkData.put("errorMsg", "No deferred app link data found.");
                    }

                    // Sent from the SDK's completion handler, so the event can arrive after
                    // fetchDeferredAppLink has returned.
                    dispatch(FacebookContext.DEFERRED_APP_LINK, deferredLinkData);
                }
            }
        );
    }
}
