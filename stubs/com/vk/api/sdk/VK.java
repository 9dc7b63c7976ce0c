// Stand-in for the VK SDK's VK entry class. initialize takes the app id from cachedResourceAppId
// (0: from the app's resource com_vk_sdk_AppId). Signed out at first; login goes through the
// SDK's screen (VKAuthActivity) for an activity result; the token is kept on the device. API
// calls need a signed-in user and answer users.get and wall.post (posts are kept per wall: the
// user's, or the one that owner_id names).
package com.vk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthActivity;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;
import com.vk.dto.common.id.UserId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VK {
	private static int cachedResourceAppId;
	private static Context context;
	private static String memoryToken;
	private static long memoryUser;

	public static synchronized void initialize(Context ctx, boolean debug) {
		context = ctx.getApplicationContext();
		if (cachedResourceAppId == 0) {
			int id = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
			if (id == 0) {
				throw new IllegalStateException("No app id: set com_vk_sdk_AppId");
			}
			cachedResourceAppId = context.getResources().getInteger(id);
		}
		memoryToken = null;
	}

	private static SharedPreferences store() {
		if (context == null) {
			throw new IllegalStateException("VK.initialize was not called");
		}
		return context.getSharedPreferences("vk_sdk_" + cachedResourceAppId, Context.MODE_PRIVATE);
	}

	private static synchronized String token() {
		return memoryToken != null ? memoryToken : store().getString("access_token", null);
	}

	private static synchronized long user() {
		return memoryToken != null ? memoryUser : store().getLong("user_id", 0);
	}

	/**
	 * Any kept token counts as logged in here; the VK SDK also checks that the stored token is
	 * still valid.
	 */
	public static boolean isLoggedIn() {
		return token() != null;
	}

	public static synchronized void setCredentials(Context ctx, UserId userId, String accessToken, String secret, boolean saveToStorage) {
		if (saveToStorage) {
			memoryToken = null;
			store().edit().putString("access_token", accessToken).putLong("user_id", userId.getValue()).commit();
		} else {
			memoryToken = accessToken;
			memoryUser = userId.getValue();
		}
	}

	public static synchronized void logout() {
		memoryToken = null;
		store().edit().clear().commit();
	}

	public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity,
			ActivityResultCallback<VKAuthenticationResult> callback) {
		return activity.registerForActivityResult(new ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
			@Override
			public Intent createIntent(Context ctx, Collection<VKScope> scopes) {
				List<String> names = new ArrayList<String>();
				for (VKScope scope : scopes) {
					names.add(scope.name().toLowerCase());
				}
				return new Intent(ctx, VKAuthActivity.class).putExtra("client_id", cachedResourceAppId)
						.putExtra("scope", String.join(",", names));
			}

			@Override
			public VKAuthenticationResult parseResult(int resultCode, Intent data) {
				String token = data == null ? null : data.getStringExtra(VKAuthActivity.EXTRA_TOKEN);
				if (resultCode != android.app.Activity.RESULT_OK || token == null) {
					String error = data == null ? null : data.getStringExtra(VKAuthActivity.EXTRA_ERROR);
					return new VKAuthenticationResult.Failed(new VKAuthException(0, error != null ? error : "Authentication cancelled"));
				}
				UserId user = new UserId(data.getLongExtra(VKAuthActivity.EXTRA_USER_ID, 0));
				setCredentials(null, user, token, null, true);
				return new VKAuthenticationResult.Success(new VKAccessToken(user, token));
			}
		}, callback);
	}

	@SuppressWarnings("unchecked")
	public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
		String method = request.getMethod();
		try {
			if (!isLoggedIn()) {
				throw new VKApiExecutionException(5, method, "User authorization failed: no access_token passed.");
			}
			JSONObject answer = new JSONObject();
			if ("users.get".equals(method)) {
				answer.put("response", new JSONArray().put(new JSONObject().put("id", user())));
			} else if ("wall.post".equals(method)) {
				String message = request.getParams().get("message");
				String attachments = request.getParams().get("attachments");
				if ((message == null || message.isEmpty()) && attachments == null) {
					throw new VKApiExecutionException(100, method, "One of the parameters specified was missing or invalid: message or attachments should be present");
				}
				SharedPreferences store = store();
				String wall = request.getParams().containsKey("owner_id") ? request.getParams().get("owner_id") : Long.toString(user());
				long postId = store.getLong("posts_" + wall, 0) + 1;
				store.edit().putLong("posts_" + wall, postId).putString("post_" + wall + "_" + postId,
						new JSONObject().put("message", message).put("attachments", attachments).toString()).commit();
				answer.put("response", new JSONObject().put("post_id", postId));
			} else {
				throw new VKApiExecutionException(3, method, "Unknown method passed");
			}
			callback.success((T) answer);
		} catch (VKApiExecutionException | JSONException e) {
			callback.fail(e);
		}
	}
}
