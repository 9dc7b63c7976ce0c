/*
 * Shows a dark-themed system dialog with a title, a message, a neutral button and an optional
 * positive button, then reports the user's choice as a CLICK event. The event carries a "result"
 * of "1" for the positive button and "0" for the neutral button or a cancel. The context stores
 * itself as the static instance and listens for both clicks and cancels on every dialog it builds.
 */
package ru.mivimex.air.extension.alert;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;

public class AlertContext extends ExtensionContext implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private static final String TAG = "AlertContext";
	public static String CLICK = "panda_alert_click";

	public static AlertContext instance;


	// PUBLIC

	public AlertContext() {
		super();
		super.addFunctions("isSupported", "showAlert");
		instance = this;
	}

	public Boolean isSupported() {
		Air.logD(TAG, "AlertContext::isSupported");
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		HashMap data = new HashMap();
		data.put("result", "0");
		this.dispatch(CLICK, data);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap data = new HashMap();
		// The neutral button reports "0", the same as a cancel, so callers can only tell the
		// positive button apart.
		data.put("result", (which == DialogInterface.BUTTON_POSITIVE) ? "1" : "0");
		this.dispatch(CLICK, data);
	}

	public void showAlert(final String title, final String message, final String negative, final String positive) {
		Air.logD(TAG, "AlertContext::showAlert");

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(negative, this)
				.setOnCancelListener(this);
		// With a null positive label only the neutral button appears, giving a one-button alert.
		if (positive != null) {
			alertDialog.setPositiveButton(positive, this);
		}

		AlertDialog dialog = alertDialog.create();
		// Outside touches are ignored, so the dialog ends only through a button or a back-press
		// cancel, and each of these dispatches a CLICK.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
