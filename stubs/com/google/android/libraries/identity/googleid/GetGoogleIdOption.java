// Stand-in for Google ID's GetGoogleIdOption: a Credential Manager option for a Google ID token.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
	private final boolean filterByAuthorizedAccounts;
	private final String serverClientId;

	private GetGoogleIdOption(boolean filter, String serverClientId) {
		this.filterByAuthorizedAccounts = filter;
		this.serverClientId = serverClientId;
	}

	public boolean getFilterByAuthorizedAccounts() {
		return filterByAuthorizedAccounts;
	}

	public String getServerClientId() {
		return serverClientId;
	}

	public static final class Builder {
		private boolean filter = true;
		private String serverClientId;

		public Builder setFilterByAuthorizedAccounts(boolean filter) {
			this.filter = filter;
			return this;
		}

		/** Choosing the only authorized account without asking is what the stand-in always does. */
		public Builder setAutoSelectEnabled(boolean autoSelect) {
			return this;
		}

		public Builder setServerClientId(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GetGoogleIdOption build() {
			if (serverClientId == null || serverClientId.isEmpty()) {
				throw new IllegalArgumentException("serverClientId should not be empty");
			}
			return new GetGoogleIdOption(filter, serverClientId);
		}
	}
}
