// Stand-in for the AIR runtime's activity-result callback (com.adobe.air): what a listener of
// AndroidActivityWrapper implements.
package com.adobe.air;

import android.content.Intent;

public interface PandaActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
