/*
 * Builds the runtime's activity, sets it as UnityPlayer.currentActivity and installs the Play
 * Store with a cpc referrer. It then calls each plug-in in turn with plain Java arguments and
 * callback objects. Where a plug-in starts another screen, AirHost's started, startedForResult and
 * resultOf play Android's part, so the sign-in flows run to their end. Asynchronous results come
 * back through the callbacks, which print what they receive.
 */
package host;

import android.app.Activity;

import com.adobe.air.AppEntry;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import air.ru.mivimex.wpcm.notifications.PokerNotificationExtension;
import alnorex.gpgswrapper.GPGSActivity;
import alnorex.gpgswrapper.GPGSAuthCallback;
import alnorex.gpgswrapper.GPGSUnityWrapper;
import alnorex.unitywebview.WebViewActivity;
import alnorex.unitywebview.WebViewCallback;
import alnorex.unitywebview.WebViewUnityWrapper;
import com.google.android.gms.games.GamesScreen;
import ru.mivimex.air.extension.huawei.HuaweiContext;
import ru.mivimex.air.extension.huawei.HuaweiProductUpdate;
import ru.mivimex.air.extension.huawei.HuaweiSkuUpdate;
import ru.mivimex.poker.referrer.ReferrerProvider;
import ru.mivimex.wpcm.device.PokerDeviceInputLocale;
import ru.mivimex.wpcm.device.PokerVibration;
import ru.mivimex.wpcm.unitynotifications.NotificationStatusChecker;

/**
 * The Unity host example: sets UnityPlayer.currentActivity as the engine does, calls the plug-ins
 * as the C# side does and prints what comes back. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Activity game = Robolectric.buildActivity(AppEntry.class).setup().get();
		UnityPlayer.currentActivity = game;
		// The store answers with this cpc referrer rather than the organic default.
		Device.installPlayStore(game.getApplication(), "utm_source=example&utm_medium=cpc");

		ReferrerProvider.requestReferrer(UnityPlayer.currentActivity);
		// getLoaded is polled with the main looper idled between polls, for ten seconds at most.
		AirHost.await(() -> ReferrerProvider.getLoaded() ? Boolean.TRUE : null, "referrer");
		System.out.println("ReferrerProvider.getResult -> " + ReferrerProvider.getResult());
		System.out.println("PokerDeviceInputLocale.userLanguages -> " + Arrays.toString(PokerDeviceInputLocale.userLanguages(game)));
		PokerVibration.vibrate(game, 200);
		System.out.println("NotificationStatusChecker.areNotificationsEnabledFromContext -> "
				+ NotificationStatusChecker.areNotificationsEnabledFromContext(game));
		// The returned id is the one handed to cancelNotification, so the notification is removed
		// again.
		int id = PokerNotificationExtension.sendLocalNotification(game, "Tournament", "Starts in 5 minutes", "P{}");
		System.out.println("PokerNotificationExtension.sendLocalNotification -> " + id);
		PokerNotificationExtension.cancelNotification(game, id);

		new GPGSUnityWrapper().Sign("server-client-id.apps.example", new GPGSAuthCallback() {
			public void OnSuccessAuth(String code) { System.out.println("GPGSAuthCallback.OnSuccessAuth " + code); }
			public void OnError(String message) { System.out.println("GPGSAuthCallback.OnError " + message); }
			public void OnCanceled() { System.out.println("GPGSAuthCallback.OnCanceled"); }
		});
		// Sign must have started GPGSActivity from game for a result; otherwise startedForResult
		// throws AssertionError.
		GPGSActivity gpgs = AirHost.startedForResult(game, GPGSActivity.class).get();
		// GPGSActivity in turn must have started GamesScreen, where signIn acts for the person.
		AirHost.started(gpgs, GamesScreen.class).signIn("Player One"); // the person signs in

		WebViewUnityWrapper web = new WebViewUnityWrapper();
		web.show("https://wpcm.example/news", new WebViewCallback() {
			public void OnPageStarted(String url) { System.out.println("WebViewCallback.OnPageStarted " + url); }
			public void OnPageFinished(String url) { System.out.println("WebViewCallback.OnPageFinished " + url); }
			public void OnErrorReceived(String url, int code, String error, boolean mainFrame, boolean custom) {
				System.out.println("WebViewCallback.OnErrorReceived " + code + " " + error);
			}
			public void OnClosed() { System.out.println("WebViewCallback.OnClosed"); }
		});
		System.out.println("WebViewUnityWrapper.isShown -> " + web.isShown());
		// show must have started WebViewActivity from game for a result. The controller is kept so
		// the activity can be destroyed after hide.
		org.robolectric.android.controller.ActivityController<WebViewActivity> page = AirHost.startedForResult(game, WebViewActivity.class);
		web.hide();
		page.destroy(); // Android finishes the activity that finishActivity named

		HuaweiContext huawei = new HuaweiContext();
		huawei.init(new HuaweiProductUpdate() {
			public void onError(int code, Boolean alreadyOwned, String message) {
				System.out.println("HuaweiProductUpdate.onError " + code + " " + alreadyOwned + " " + message);
			}

			public void onSuccess(String data, String sign) {
				System.out.println("HuaweiProductUpdate.onSuccess " + data);
			}
		});
		try {
			// The product gold has price type 0, matching the "0" passed to querySkuDetails below,
			// and its microsPrice 1990000 is EUR 1.99 in millionths.
			com.huawei.hms.iap.IapClient.addProduct(game, "{\"productId\":\"gold\",\"priceType\":0,\"productName\":\"Gold\","
					+ "\"currency\":\"EUR\",\"price\":\"EUR 1.99\",\"microsPrice\":1990000}");
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		huawei.authorize();
		// authorize must have started HuaweiIdActivity from game. That screen then starts the
		// sign-in screen for a result, which resultOf runs and hands back.
		ru.mivimex.air.extension.huawei.HuaweiIdActivity signInScreen = AirHost.started(game, ru.mivimex.air.extension.huawei.HuaweiIdActivity.class);
		AirHost.resultOf(signInScreen, com.huawei.hms.support.hwid.HuaweiIdSignInActivity.class, person -> {
			try {
				person.signIn("Player One"); // the person signs in with a HUAWEI ID
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		});
		// Only gold was added, so silver is asked for without a matching product.
		huawei.querySkuDetails(new String[] {"gold", "silver"}, new String[] {"0"}, new HuaweiSkuUpdate() {
			public void onError(int code, Boolean owned, String message) {
				System.out.println("HuaweiSkuUpdate.onError " + message);
			}

			public void onSuccess(String json) {
				System.out.println("HuaweiSkuUpdate.onSuccess " + json);
			}
		});
	}
}
