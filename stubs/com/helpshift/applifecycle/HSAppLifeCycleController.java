// Stand-in for the Helpshift SDK's app life-cycle controller: it records that the app is in the
// foreground.
package com.helpshift.applifecycle;

import android.content.Context;

import com.helpshift.support.Support;

public class HSAppLifeCycleController {
	private static final HSAppLifeCycleController INSTANCE = new HSAppLifeCycleController();

	public static HSAppLifeCycleController getInstance() {
		return INSTANCE;
	}

	public void onAppForeground(Context context) {
		Support.State.put("app.foreground", "true").apply();
	}
}
