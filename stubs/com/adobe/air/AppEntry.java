// Stand-in for the AIR runtime's own activity (com.adobe.air), the app's launcher: the activity
// that FREContext.getActivity answers, whose results go to AndroidActivityWrapper's listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AppEntry extends Activity {
	public static AppEntry current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stage: ActionScript's native text fields are added into this view.
		setContentView(new FrameLayout(this));
		current = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
	}
}
