// Stand-in for the mediation SDK's logger: messages go to the Android log under "IronSource".
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLogger {
	public enum IronSourceTag { API, ADAPTER_API, CALLBACK, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE }

	public void log(IronSourceTag tag, String message, int level) {
		Log.println(level >= 3 ? Log.ERROR : level >= 1 ? Log.INFO : Log.DEBUG, "IronSource", tag + ": " + message);
	}

	public void logException(IronSourceTag tag, String message, Throwable e) {
		Log.e("IronSource", tag + ": " + message, e);
	}
}
