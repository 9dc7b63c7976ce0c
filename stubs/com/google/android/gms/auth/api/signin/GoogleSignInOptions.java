// Stand-in for Google sign-in's GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, Set.of("profile"));
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
			new GoogleSignInOptions(true, null, null, Set.of("https://www.googleapis.com/auth/games_lite"));

	final boolean games;
	final String idTokenClientId;
	final String serverClientId;
	final Set<String> scopes;

	GoogleSignInOptions(boolean games, String idTokenClientId, String serverClientId, Set<String> scopes) {
		this.games = games;
		this.idTokenClientId = idTokenClientId;
		this.serverClientId = serverClientId;
		this.scopes = scopes;
	}

	String toJson() {
		try {
			return new JSONObject().put("games", games).put("idTokenClientId", idTokenClientId)
					.put("serverClientId", serverClientId).put("scopes", new JSONArray(scopes)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static GoogleSignInOptions fromJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		Set<String> scopes = new LinkedHashSet<String>();
		JSONArray list = json.getJSONArray("scopes");
		for (int i = 0; i < list.length(); i++) {
			scopes.add(list.getString(i));
		}
		return new GoogleSignInOptions(json.getBoolean("games"), json.optString("idTokenClientId", null),
				json.optString("serverClientId", null), scopes);
	}

	public static final class Builder {
		private final boolean games;
		private String idTokenClientId;
		private String serverClientId;
		private final Set<String> scopes;

		public Builder(GoogleSignInOptions options) {
			games = options.games;
			idTokenClientId = options.idTokenClientId;
			serverClientId = options.serverClientId;
			scopes = new LinkedHashSet<String>(options.scopes);
		}

		public Builder requestIdToken(String serverClientId) {
			// Stored apart from the auth-code id in this stub, so a different id for each is
			// accepted, while the SDK's builder keeps one server client id for both and throws
			// when they differ.
			idTokenClientId = serverClientId;
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId) {
			return requestServerAuthCode(serverClientId, false);
		}

		public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
			// forceCodeForRefreshToken is ignored in this stub, while the SDK passes it on so that
			// the auth code can also be exchanged for a refresh token.
			if (this.serverClientId != null && !this.serverClientId.equals(serverClientId)) {
				throw new IllegalArgumentException("two different server client ids provided");
			}
			this.serverClientId = serverClientId;
			return this;
		}

		public Builder requestScopes(Scope scope, Scope... scopes) {
			this.scopes.add(scope.getScopeUri());
			for (Scope s : scopes) {
				this.scopes.add(s.getScopeUri());
			}
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(games, idTokenClientId, serverClientId, scopes);
		}
	}
}
