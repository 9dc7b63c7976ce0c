/*
 * Checks that each context type name gives a context of the expected class in the extension's
 * package, that every one offers pandaGetASBuffer, and that an unknown name throws.
 */
package ru.mivimex.air.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.adobe.fre.FREContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	@Test
	public void everyTypeNameMakesItsContextAndAnUnknownOneThrows() {
		// Creating a host first starts the runtime's activity and resets Air's initialized flag,
		// before any context is made.
		new AirHost();
		// Values are class names relative to the extension's package; for example, Main maps to
		// main.MainAndroidContext.
		Map<String, String> types = Map.ofEntries(
				Map.entry("Main", "main.MainAndroidContext"),
				Map.entry("Payment", "payment.PaymentContext"),
				Map.entry("GoogleSDK", "google.GoogleContext"),
				Map.entry("FacebookSDK", "facebook.FacebookContext"),
				Map.entry("VkontakteSDK", "vkontakte.VkontakteContext"),
				Map.entry("WebDialog", "webdialog.WebDialogContext"),
				Map.entry("Notification", "norifications.NotificationExtension"),
				Map.entry("EditText", "main.EditTextContext"),
				Map.entry("OdnoklassnikiSDK", "odnoklassniki.OdnoklassnikiContext"),
				Map.entry("Helpshift", "helpshift.HelpshiftAirContext"),
				Map.entry("Fyber", "fyber.FyberContext"),
				Map.entry("Exceptions", "exceptions.ExceptionsContext"),
				Map.entry("NativeAlert", "alert.AlertContext"),
				Map.entry("FirebaseAnalytics", "firebase.FirebaseAnalyticsContext"));
		Extension extension = new Extension();
		for (Map.Entry<String, String> type : types.entrySet()) {
			FREContext context = extension.createContext(type.getKey());
			assertEquals("ru.mivimex.air.extension." + type.getValue(), context.getClass().getName());
			// Every context must offer pandaGetASBuffer, since AirHost.Ctx calls it for each event
			// that carries a payload.
			assertEquals(true, context.getFunctions().containsKey("pandaGetASBuffer"));
		}
		// Any RuntimeException passes, so this test does not fix the exact type thrown for an
		// unknown name.
		assertThrows(RuntimeException.class, () -> extension.createContext("Unknown"));
	}
}
