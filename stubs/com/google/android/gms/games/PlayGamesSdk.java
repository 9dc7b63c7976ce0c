// Stand-in for Play Games (v2) PlayGamesSdk.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
	static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}
}
