// Stand-in for the Helpshift SDK's All: the API provider of the older integration.
package com.helpshift;

public class All implements Core.ApiProvider {
	private static final All INSTANCE = new All();

	public static All getInstance() {
		return INSTANCE;
	}
}
