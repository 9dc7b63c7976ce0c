/*
 * Runs one host through six contexts in turn, each preceded by the device state its calls need.
 * The alert comes before any package is installed. Play services are installed before Main, and
 * the Play Store and a product before Payment. A text field goes on the stage before EditText.
 * Notification comes last and ends with a call whose stored error text is printed.
 */
package host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The AIR host example: plays the runtime and the ActionScript side for a few contexts and prints
 * what comes back. Run: mvn -B test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
	@Test
	public void run() {
		AirHost air = new AirHost();

		AirHost.Ctx alert = air.open("NativeAlert");
		System.out.println("NativeAlert.isSupported -> " + alert.call("isSupported"));
		alert.call("showAlert", "Update", "A new version is ready", "Later", "Install");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		Device.installPlayServices(air.activity.getApplication());
		AirHost.Ctx main = air.open("Main");
		main.call("init");
		// await returns at once if init already dispatched main.fcm_registered; otherwise it idles
		// the looper until the event comes or ten seconds pass.
		main.await("main.fcm_registered");
		System.out.println("Main.getToken -> " + main.call("getToken"));
		System.out.println("Main.deviceModel -> " + main.call("deviceModel") + ", versionCode -> " + main.call("versionCode"));
		System.out.println("Main.netInfo -> " + main.call("netInfo"));
		System.out.println("Main.permission(checkCameraAccess) -> " + main.call("permission", "checkCameraAccess"));
		main.call("deviceAdvertiserID");
		main.await("main.advertiserID");

		Device.installPlayStore(air.activity.getApplication());
		try {
			// The product id coins100 in this JSON is the one that querySkuDetails and buy ask for
			// below.
			com.android.billingclient.api.BillingClient.addProduct(air.activity, "{\"productId\":\"coins100\",\"type\":\"inapp\","
					+ "\"title\":\"100 coins\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		AirHost.Ctx payment = air.open("Payment");
		payment.call("init");
		// The two arrays become two String Vectors, the second one empty.
		payment.call("querySkuDetails", new String[] {"coins100"}, new String[0]);
		payment.call("buy", "coins100", "order-1");

		AirHost.Ctx exceptions = air.open("Exceptions");
		System.out.println("Exceptions.hasPendingException -> " + exceptions.call("hasPendingException"));
		exceptions.call("getPendingException");

		EditText field = new EditText(air.activity);
		field.setText("nickname");
		// The field must be on the stage, with its text set, before EditText looks it up by the
		// text nickname.
		air.stage().addView(field);
		AirHost.Ctx edit = air.open("EditText");
		System.out.println("EditText.findNativeImplementation -> " + edit.call("findNativeImplementation", "nickname"));
		edit.call("setFont", "fonts/DejaVuSansMono-Oblique.ttf");
		// Sends the Done editor action, as the keyboard does when the person finishes typing.
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);

		AirHost.Ctx notification = air.open("Notification");
		// Every option is a String, the delay included; the returned id is passed straight back to
		// cancelNotification.
		Object id = notification.call("createNotification", Map.of("delay", "60000", "title", "Bonus", "msg", "Come back", "extra", "P{}"));
		System.out.println("Notification.createNotification -> " + id);
		notification.call("cancelNotification", id);
		System.out.println("Notification.getExtraLaunchData -> " + notification.call("getExtraLaunchData"));
		// Without a delay this call fails inside the context. BridgeTest shows that the stored
		// text then starts with java.lang.NumberFormatException, and firstLine keeps only its
		// first line.
		notification.call("createNotification", Map.of("title", "no delay"));
		System.out.println("error in ActionScript data: " + air.firstLine(notification.error()));
	}
}
