// Stand-in for the mediation SDK's IronSourceLoggerManager.
package com.ironsource.mediationsdk.logger;

public class IronSourceLoggerManager extends IronSourceLogger {
	private static final IronSourceLoggerManager INSTANCE = new IronSourceLoggerManager();

	public static IronSourceLoggerManager getLogger() {
		return INSTANCE;
	}
}
