// Stand-in for the OK SDK's Odnoklassniki. Signed out at first; login goes through the SDK's
// screen (OkScreenActivity) and makes new tokens, kept on the device until clearTokens. API
// requests need valid tokens and answer from the signed-in user. Posting, invite and suggest go
// through the same screen.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ru.ok.android.sdk.util.OkAuthType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Odnoklassniki {
	private static final int REQUEST_AUTH = 22890;
	private static final int REQUEST_POSTING = 22892;
	private static final int REQUEST_INVITE = 22893;
	private static final int REQUEST_SUGGEST = 22894;
	private static final String CANCELLED = "Operation was cancelled by user";
	private static Odnoklassniki instance;

	private final Context context;
	private final String appId;

	/**
	 * The appKey argument is ignored and never stored, while the real SDK keeps the app key and
	 * uses it to sign API requests.
	 */
	private Odnoklassniki(Context context, String appId, String appKey) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public static synchronized Odnoklassniki createInstance(Context context, String appId, String appKey) {
		if (appId == null || appKey == null || appId.isEmpty() || appKey.isEmpty()) {
			throw new IllegalArgumentException("app id and app key are required");
		}
		instance = new Odnoklassniki(context, appId, appKey);
		return instance;
	}

	public static synchronized Odnoklassniki getInstance() {
		if (instance == null) {
			throw new IllegalStateException("No instance available. Call createInstance first.");
		}
		return instance;
	}

	public static synchronized boolean hasInstance() {
		return instance != null;
	}

	private SharedPreferences tokens() {
		return context.getSharedPreferences("ok_sdk_" + appId, Context.MODE_PRIVATE);
	}

	private JSONObject session() throws JSONException {
		return new JSONObject().put("access_token", tokens().getString("access_token", null))
				.put("session_secret_key", tokens().getString("session_secret_key", null))
				.put("logged_in_user", tokens().getString("uid", null));
	}

	public void checkValidTokens(OkListener listener) {
		try {
			if (tokens().getString("access_token", null) == null) {
				listener.onError("No valid token available");
			} else {
				listener.onSuccess(session());
			}
		} catch (JSONException e) {
			listener.onError(e.getMessage());
		}
	}

	/**
	 * The authType argument is ignored here, so the stub screen always opens; the real SDK uses it
	 * to choose between the OK app's native sign-in and a WebView OAuth page.
	 */
	public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
		activity.startActivityForResult(new Intent(activity, OkScreenActivity.class)
				.putExtra("client_id", appId).putExtra("redirect_uri", redirectUri)
				.putExtra("scope", String.join(";", scopes)), REQUEST_AUTH);
	}

	public boolean isActivityRequestOAuth(int requestCode) {
		return requestCode == REQUEST_AUTH;
	}

	public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
		if (requestCode != REQUEST_AUTH) {
			return false;
		}
		String error = data == null ? null : data.getStringExtra(OkScreenActivity.EXTRA_ERROR);
		if (resultCode != Activity.RESULT_OK || data == null) {
			if (error != null) {
				listener.onError(error);
			} else if (listener instanceof OkAuthListener) {
				((OkAuthListener) listener).onCancel(CANCELLED);
			} else {
				listener.onError(CANCELLED);
			}
			return true;
		}
		// The tokens are random values made on the device, while the real SDK takes them from the
		// login result the OK server sends back.
		tokens().edit().putString("access_token", "tkn" + UUID.randomUUID().toString().replace("-", ""))
				.putString("session_secret_key", UUID.randomUUID().toString().replace("-", ""))
				.putString("uid", data.getStringExtra(OkScreenActivity.EXTRA_UID)).commit();
		try {
			listener.onSuccess(session().put("expires_in", "0"));
		} catch (JSONException e) {
			listener.onError(e.getMessage());
		}
		return true;
	}

	public void clearTokens() {
		tokens().edit().clear().commit();
	}

	/** Answers users.getCurrentUser and users.getLoggedInUser for the signed-in user. */
	public void requestAsync(String method, Map<String, String> params, Set<OkRequestMode> mode, OkListener listener) {
		// Nothing goes over the network here: the mode argument is ignored and only two methods
		// are answered from the stored uid. The real SDK sends any method as a request to the OK
		// API.
		try {
			String uid = tokens().getString("uid", null);
			if (tokens().getString("access_token", null) == null) {
				listener.onError("PARAM_SESSION_EXPIRED : Session expired");
			} else if ("users.getCurrentUser".equals(method)) {
				JSONObject user = new JSONObject().put("uid", uid);
				if (params != null && params.get("fields") != null) {
					user.put("fields", params.get("fields"));
				}
				listener.onSuccess(user);
			} else if ("users.getLoggedInUser".equals(method)) {
				listener.onSuccess(new JSONObject().put("result", uid));
			} else {
				listener.onError("METHOD : Method " + method + " does not exist");
			}
		} catch (JSONException e) {
			listener.onError(e.getMessage());
		}
	}

	private void viral(Activity activity, int requestCode, String kind, Map<String, String> args) {
		Intent intent = new Intent(activity, OkScreenActivity.class).putExtra("kind", kind);
		if (args != null) {
			for (Map.Entry<String, String> e : args.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/** The posting screen gets the attachment (the post's media JSON) with the other arguments. */
	public void performPosting(Activity activity, String attachment, boolean userTextEnabled, Map<String, String> args) {
		Map<String, String> post = new HashMap<String, String>();
		if (args != null) {
			post.putAll(args);
		}
		post.put("attachment", attachment);
		viral(activity, REQUEST_POSTING, "posting", post);
	}

	public void performAppInvite(Activity activity, Map<String, String> args) {
		viral(activity, REQUEST_INVITE, "invite", args);
	}

	public void performAppSuggest(Activity activity, Map<String, String> args) {
		viral(activity, REQUEST_SUGGEST, "suggest", args);
	}

	public boolean isActivityRequestViral(int requestCode) {
		return requestCode == REQUEST_POSTING || requestCode == REQUEST_INVITE || requestCode == REQUEST_SUGGEST;
	}

	public boolean onActivityResultResult(int requestCode, int resultCode, Intent data, OkListener listener) {
		if (!isActivityRequestViral(requestCode)) {
			return false;
		}
		String error = data == null ? null : data.getStringExtra(OkScreenActivity.EXTRA_ERROR);
		if (resultCode == Activity.RESULT_OK && data != null) {
			try {
				listener.onSuccess(new JSONObject().put(requestCode == REQUEST_POSTING ? "id" : "result", data.getStringExtra(OkScreenActivity.EXTRA_ID)));
			} catch (JSONException e) {
				listener.onError(e.getMessage());
			}
		} else {
			listener.onError(error != null ? error : CANCELLED);
		}
		return true;
	}
}
