// Stand-in for the mediation SDK's ConfigValidationResult: valid, or the first error found.
package com.ironsource.mediationsdk.config;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ConfigValidationResult {
	private IronSourceError error;

	public boolean isValid() {
		return error == null;
	}

	public void setInvalid(IronSourceError error) {
		if (this.error == null) {
			this.error = error;
		}
	}

	public IronSourceError getIronSourceError() {
		return error;
	}
}
