/*
 * Drives the NativeAlert context under Robolectric. show asks for an alert with a title, a
 * message, a "No" label and an optional positive label, then takes the latest dialog. clickResult
 * presses one button, runs the main looper, and reads the last CLICK event. The tests check that
 * the positive button gives "1", while the "No" button and cancelling give "0".
 */
package ru.mivimex.air.extension.alert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class AlertContextTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host and context.
	 */
	private final AirHost.Ctx alert = new AirHost().open("NativeAlert");

	private AlertDialog show(String positive) {
		alert.call("showAlert", "Title", "Message", "No", positive);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Object clickResult(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Pending main-looper work runs before the event is read, so the result of the click is in
		// place.
		shadowOf(getMainLooper()).idle();
		return alert.last(AlertContext.CLICK);
	}

	@Test
	public void positiveGivesOneAndNegativeZero() {
		assertEquals(true, alert.call("isSupported"));
		assertEquals(Map.of("result", "1"), clickResult(show("Yes"), DialogInterface.BUTTON_POSITIVE));
		assertEquals(Map.of("result", "0"), clickResult(show("Yes"), DialogInterface.BUTTON_NEUTRAL));
	}

	@Test
	public void cancelGivesZeroAndANullPositiveLeavesOneButton() {
		AlertDialog dialog = show(null);
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// When the positive label is null, the positive button is hidden rather than shown empty.
		assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.cancel();
		shadowOf(getMainLooper()).idle();
		assertEquals(Map.of("result", "0"), alert.last(AlertContext.CLICK));
		// Cancelling the dialog must report "0" without recording an error.
		assertNull(alert.error());
	}
}
