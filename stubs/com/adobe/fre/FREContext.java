// Stand-in for the Adobe AIR runtime's FREContext (com.adobe.fre), which no registry serves. It
// hands status events to the host's listener, keeps the context's ActionScript data and answers
// the runtime's activity (com.adobe.air.AppEntry, the host activity stand-in).
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AppEntry;

import java.util.Map;

public abstract class FREContext {
	/** The ActionScript side's StatusEvent handler (host side). */
	public interface StatusEventListener {
		void onStatusEvent(FREContext context, String code, String level);
	}

	private FREObject actionScriptData;
	private StatusEventListener statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return AppEntry.current;
	}

	public FREObject getActionScriptData() throws FREWrongThreadException, IllegalStateException {
		return actionScriptData;
	}

	public void setActionScriptData(FREObject data) throws FREWrongThreadException, IllegalArgumentException,
			IllegalStateException {
		actionScriptData = data;
	}

	public void setStatusEventListener(StatusEventListener listener) {
		statusEventListener = listener;
	}

	/** Delivers the event to the host's listener on the calling thread; with none it is dropped. */
	public void dispatchStatusEventAsync(String code, String level) throws IllegalArgumentException {
		if (code == null || level == null) {
			throw new IllegalArgumentException("code and level must not be null");
		}
		if (statusEventListener != null) {
			statusEventListener.onStatusEvent(this, code, level);
		}
	}
}
