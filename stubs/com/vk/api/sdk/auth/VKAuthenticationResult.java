// Stand-in for the VK SDK's VKAuthenticationResult: a login's token, or its failure.
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

public abstract class VKAuthenticationResult {
	public static final class Success extends VKAuthenticationResult {
		private final VKAccessToken token;

		public Success(VKAccessToken token) {
			this.token = token;
		}

		public VKAccessToken getToken() {
			return token;
		}
	}

	public static final class Failed extends VKAuthenticationResult {
		private final VKAuthException exception;

		public Failed(VKAuthException exception) {
			this.exception = exception;
		}

		public VKAuthException getException() {
			return exception;
		}
	}
}
