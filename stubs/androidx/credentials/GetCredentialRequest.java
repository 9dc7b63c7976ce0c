// Stand-in for Credential Manager's GetCredentialRequest.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
	private final List<CredentialOption> options;

	public GetCredentialRequest(List<CredentialOption> options) {
		if (options.isEmpty()) {
			throw new IllegalArgumentException("credentialOptions should not be empty");
		}
		this.options = options;
	}

	public List<CredentialOption> getCredentialOptions() {
		return options;
	}

	public static final class Builder {
		private final List<CredentialOption> options = new ArrayList<CredentialOption>();

		public Builder addCredentialOption(CredentialOption option) {
			options.add(option);
			return this;
		}

		public GetCredentialRequest build() {
			return new GetCredentialRequest(options);
		}
	}
}
