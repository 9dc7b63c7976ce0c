package alnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vk.api.sdk.auth.VKAuthActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Consumer;

import alnorex.odnoklassniki.sdkwrapper.OkApiCallback;
import alnorex.odnoklassniki.sdkwrapper.OkAuthorizationActivity;
import alnorex.odnoklassniki.sdkwrapper.OkAuthorizationCallback;
import alnorex.odnoklassniki.sdkwrapper.OkInviteActivity;
import alnorex.odnoklassniki.sdkwrapper.OkSdkWrapper;
import alnorex.odnoklassniki.sdkwrapper.OkWallPostActivity;
import alnorex.unitywebview.WebViewActivity;
import alnorex.unitywebview.WebViewCallback;
import alnorex.unitywebview.WebViewUnityWrapper;
import alnorex.vk.vkandroid.VkAndroidSdkWrapper;
import alnorex.vk.vkandroid.VkApiMethodCallback;
import alnorex.vk.vkandroid.VkAuthorizationActivity;
import alnorex.vk.vkandroid.VkAuthorizationCallback;
import host.AirHost;
import ru.ok.android.sdk.OkScreenActivity;

/** The web view, VK and OK plug-ins as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class WebAndSocialUnityPluginsTest {
	private final UnityHost unity = new UnityHost();

	private final WebViewCallback web = new WebViewCallback() {
		public void OnPageStarted(String url) { unity.call("started " + url); }
		public void OnPageFinished(String url) { unity.call("finished " + url); }
		public void OnErrorReceived(String url, int code, String error, boolean mainFrame, boolean custom) {
			unity.call("error " + code + " " + custom);
		}
		public void OnClosed() { unity.call("closed"); }
	};

	private final VkAuthorizationCallback vkAuth = new VkAuthorizationCallback() {
		public void onSuccess(String token, Long userId) { unity.call("vk " + userId + " " + token.startsWith("vk1.")); }
		public void onError(int code, Boolean cancelled, String message) { unity.call("vk error " + cancelled + " " + message); }
	};

	private final VkApiMethodCallback vkApi = new VkApiMethodCallback() {
		public void onSuccess(String json) { unity.call("api " + json); }
		public void onError(String message, int code) { unity.call("api error " + code + " " + message); }
	};

	private final OkAuthorizationCallback okAuth = new OkAuthorizationCallback() {
		public void onSuccess(String json) { unity.call("ok " + json); }
		public void onError(boolean cancelled, String message) { unity.call("ok error " + cancelled + " " + message); }
	};

	private final OkApiCallback okApi = new OkApiCallback() {
		public void onSuccess(String json) { unity.call("okapi " + json); }
		public void onError(Boolean cancelled, String message) { unity.call("okapi error " + cancelled + " " + message); }
	};

	@Test
	public void theWebViewReportsPagesHandsCustomSchemesOnAndCloses() {
		WebViewUnityWrapper wrapper = new WebViewUnityWrapper();
		assertFalse(wrapper.isShown());
		wrapper.show("https://pay.example/checkout", web);
		assertTrue(wrapper.isShown());
		ActivityController<WebViewActivity> screen = AirHost.startedForResult(unity.game, WebViewActivity.class);
		WebView view = screen.get().findViewById(alnorex.unitywebview.R.id.webView);
		assertEquals("https://pay.example/checkout", shadowOf(view).getLastLoadedUrl());
		WebViewClient engine = shadowOf(view).getWebViewClient();
		engine.onPageStarted(view, "https://pay.example/checkout", null);
		engine.onPageFinished(view, "https://pay.example/checkout");
		WebResourceRequest mainFrame = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("https://pay.example/offline") : true);
		engine.onReceivedError(view, mainFrame, new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		});
		assertFalse(engine.shouldOverrideUrlLoading(view, "https://pay.example/next"));
		assertTrue(engine.shouldOverrideUrlLoading(view, "market://details?id=air.ru.mivimex.wpcm"));
		Intent handedOn = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("market://details?id=air.ru.mivimex.wpcm", handedOn.getDataString());
		assertTrue(handedOn.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(engine.shouldOverrideUrlLoading(view, "intent:#Intent;S.broken"));

		CookieManager.getInstance().setCookie("https://pay.example", "session=1");
		wrapper.clearCookies();
		assertEquals(null, CookieManager.getInstance().getCookie("https://pay.example"));
		wrapper.hide();
		screen.destroy();
		assertFalse(wrapper.isShown());
		assertEquals(List.of("started https://pay.example/checkout", "finished https://pay.example/checkout",
				"error -2 false", "error 0 true", "closed"), unity.calls);
	}

	private VkAuthorizationActivity vkLogin(VkAndroidSdkWrapper vk, Consumer<VKAuthActivity> person) {
		vk.authorize(vkAuth, new String[] {" wall", "PHOTOS", "nonsense"});
		VkAuthorizationActivity activity = AirHost.started(unity.game, VkAuthorizationActivity.class);
		VKAuthActivity screen = AirHost.resultOf(activity, VKAuthActivity.class, person);
		assertEquals("wall,photos", screen.getIntent().getStringExtra("scope"));
		assertEquals(51234, screen.getIntent().getIntExtra("client_id", 0));
		return activity;
	}

	@Test
	public void vkLogsInCallsTheApiAndPostsWithAttachments() throws Exception {
		VkAndroidSdkWrapper vk = new VkAndroidSdkWrapper();
		vk.init(51234, false);
		assertFalse(vk.isLoggedIn());
		vk.apiMethod("users.get", null, vkApi);
		assertTrue(unity.last().startsWith("api error 5 "));
		assertTrue(vkLogin(vk, person -> person.signIn(777)).isFinishing());
		assertEquals("vk 777 true", unity.last());
		assertTrue(vk.isLoggedIn());

		vk.apiMethod("users.get", "{\"user_ids\":777,\"fields\":\"photo_100\",\"since\":12345678901}", vkApi);
		assertEquals("api {\"response\":[{\"id\":777}]}", unity.last());
		vk.apiMethod("users.get", "{\"ratio\":1.5}", vkApi);
		assertEquals("api error -1 Unsupported type of param ratio", unity.last());
		vk.apiMethod("friends.get", "", vkApi);
		assertEquals("api error 3 Unknown method passed", unity.last());
		vk.wallPost("Join me", "https://wpcm.example/invite", null, new String[] {"777_1", "777_2"}, null, vkApi);
		assertEquals("api {\"response\":{\"post_id\":1}}", unity.last());
		JSONObject post = new JSONObject(unity.game.getSharedPreferences("vk_sdk_51234", Context.MODE_PRIVATE).getString("post_777_1", null));
		assertEquals("photo777_1,photo777_2,https://wpcm.example/invite", post.getString("attachments"));
		vk.wallPost("Table is open", null, "777_3", null, "5550", vkApi);
		post = new JSONObject(unity.game.getSharedPreferences("vk_sdk_51234", Context.MODE_PRIVATE).getString("post_-5550_1", "{}"));
		assertEquals("photo777_3", post.optString("attachments"));
		vk.uploadWallImage(new String[] {"content://image/1"}, new alnorex.vk.vkandroid.VkLoadImageCallback() {
			public void onSuccess(String[] ids) { unity.call("uploaded"); }
			public void onError(String message) { unity.call("upload error " + message); }
		});
		assertEquals("upload error uploadWallImage is not implemented", unity.last());

		vk.logout();
		assertFalse(vk.isLoggedIn());
		vk.SetToken("vk1.saved", 42L);
		assertTrue(vk.isLoggedIn());
	}

	@Test
	public void vkReportsCancelAndAClosedScreen() {
		VkAndroidSdkWrapper vk = new VkAndroidSdkWrapper();
		vk.init(51234, false);
		vkLogin(vk, VKAuthActivity::cancel);
		assertEquals("vk error true Authentication cancelled", unity.last());
		vk.authorize(vkAuth, null);
		ActivityController<VkAuthorizationActivity> open = org.robolectric.Robolectric.buildActivity(VkAuthorizationActivity.class,
				shadowOf(unity.game).getNextStartedActivity()).setup();
		open.destroy();
		assertEquals("vk error true Destroyed without calling callback", unity.last());
	}

	private void okLogin(OkSdkWrapper ok, Consumer<OkScreenActivity> person) {
		ok.authorize(okAuth, null, new String[] {"VALUABLE_ACCESS"}, true);
		OkAuthorizationActivity activity = AirHost.started(unity.game, OkAuthorizationActivity.class);
		AirHost.resultOf(activity, OkScreenActivity.class, person);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okChecksTokensLogsInAndRunsRequestsPostsAndInvites() throws Exception {
		OkSdkWrapper ok = new OkSdkWrapper();
		ok.init("512000000001", "CBAPPKEY");
		ok.checkTokenValid(okAuth);
		assertEquals("ok error false No valid token available", unity.last());
		okLogin(ok, OkScreenActivity::cancel);
		assertEquals("ok error true Operation was cancelled by user", unity.last());
		okLogin(ok, person -> person.fail("invalid application key"));
		assertEquals("ok error false invalid application key", unity.last());
		okLogin(ok, person -> person.confirm("5551"));
		assertEquals("5551", new JSONObject(unity.last().substring(3)).getString("logged_in_user"));
		ok.checkTokenValid(okAuth);
		assertTrue(unity.last().startsWith("ok {"));

		ok.apiRequest("users.getCurrentUser", "{\"fields\":\"name\"}", okApi);
		assertEquals("okapi {\"uid\":\"5551\",\"fields\":\"name\"}", unity.last());
		ok.apiRequest("no.such", null, okApi);
		assertTrue(unity.last().startsWith("okapi error false METHOD"));

		String media = "{\"media\":[{\"type\":\"text\",\"text\":\"hi\"}]}";
		ok.sharePost(media, "{\"place\":1}", okApi);
		OkScreenActivity post = AirHost.resultOf(AirHost.started(unity.game, OkWallPostActivity.class), OkScreenActivity.class, p -> p.confirm("5551"));
		assertEquals(media, post.getIntent().getStringExtra("attachment"));
		assertTrue(unity.last().startsWith("okapi {\"id\":"));
		ok.invite("{\"text\":\"come\"}", okApi);
		OkScreenActivity invite = AirHost.resultOf(AirHost.started(unity.game, OkInviteActivity.class), OkScreenActivity.class, OkScreenActivity::cancel);
		assertEquals("invite", invite.getIntent().getStringExtra("kind"));
		assertEquals("okapi error true Operation was cancelled by user", unity.last());
		ok.suggest("{bad", okApi);
		AirHost.started(unity.game, OkInviteActivity.class);
		assertEquals("okapi error false Unable to cast options to HashMap", unity.last());

		ok.logout();
		ok.checkTokenValid(okAuth);
		assertTrue(unity.last().startsWith("ok error false"));
	}
}
