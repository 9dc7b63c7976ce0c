// Stand-in for Google ID's GetGoogleIdOption: a Credential Manager option for a Google ID token.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
	private final boolean filterByAuthorizedAccounts;
	private final boolean autoSelectEnabled;
	private final String serverClientId;

	private GetGoogleIdOption(boolean filter, boolean autoSelect, String serverClientId) {
		this.filterByAuthorizedAccounts = filter;
		this.autoSelectEnabled = autoSelect;
		this.serverClientId = serverClientId;
	}

	public boolean getFilterByAuthorizedAccounts() {
		return filterByAuthorizedAccounts;
	}

	public boolean getAutoSelectEnabled() {
		return autoSelectEnabled;
	}

	public String getServerClientId() {
		return serverClientId;
	}

	public static final class Builder {
		private boolean filter = true;
		private boolean autoSelect;
		private String serverClientId;

		public Builder setFilterByAuthorizedAccounts(boolean filter) {
			this.filter = filter;
			return this;
		}

		public Builder setAutoSelectEnabled(boolean autoSelect) {
			this.autoSelect = autoSelect;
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
			return new GetGoogleIdOption(filter, autoSelect, serverClientId);
		}
	}
}
