/*
 * Tests the Helpshift context against the SDK, whose state is read back from the Support.State map
 * under string keys. The constructor saves an FCM token before opening and initializing the
 * context, so init can register it. shown takes the next started activity and asserts that it is
 * SupportScreen. The tests cover user and breadcrumb handling, the config rewriting done by the
 * show calls, the notification count and deep links.
 */
package ru.mivimex.air.extension.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.helpshift.Helpshift;
import com.helpshift.support.Support;
import com.helpshift.support.SupportScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftAirContextTest {
	private final AirHost air = new AirHost();
	private final AirHost.Ctx hs;

	public HelpshiftAirContextTest() {
		FCMUtil.saveToken(air.activity, "saved-fcm-token");
		hs = air.open("Helpshift");
		hs.call("init", "api-key-1", "wpcm.helpshift.example", "wpcm_platform_20200101", null);
	}

	private Intent shown() {
		Intent intent = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(SupportScreen.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void initRegistersTheSavedTokenAndKeepsUserAndBreadcrumbs() {
		assertEquals("saved-fcm-token", Support.State.get("device.token"));
		assertEquals("wpcm_platform_20200101", Support.State.get("install.appId"));
		assertTrue(Support.State.get("install.config").contains("enableInAppNotification=true"));
		hs.call("login", "user-7", "ivan@example.com", "Ivan");
		assertEquals("user-7", Support.State.get("user.id"));
		assertEquals("Ivan", Support.State.get("user.name"));
		assertEquals("ivan@example.com", Support.State.get("user.email"));
		hs.call("leaveBreadCrumb", "opened lobby");
		hs.call("leaveBreadCrumb", "opened shop");
		// Breadcrumbs are kept as a JSON array in the order they were left.
		assertEquals("[\"opened lobby\",\"opened shop\"]", Support.State.get("breadcrumbs"));
		// A logout with true clears both the breadcrumbs and the user.
		hs.call("logout", true);
		assertNull(Support.State.get("breadcrumbs"));
		assertNull(Support.State.get("user.id"));
		hs.call("forcePoll");
		// forcePoll sets the poller state to "chat".
		assertEquals("chat", Support.State.get("poller"));
	}

	@Test
	public void showCallsRewriteTheConfigAndPushesCountUntilTheConversationIsShown() {
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("tags", List.of("vip"));
		metadata.put("level", 5);
		// The enableContactUs numbers map as shown by the assertions: 3 to AFTER_VIEWING_FAQS, 2
		// to NEVER, and 9 to ALWAYS.
		hs.call("showFAQs", Map.of("enableContactUs", 3, "metadata", metadata));
		Map<?, ?> config = (Map<?, ?>) shown().getSerializableExtra("config");
		assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, config.get("enableContactUs"));
		Map<?, ?> custom = (Map<?, ?>) config.get("hs-custom-metadata");
		assertEquals(5, custom.get("level"));
		// The metadata moves under hs-custom-metadata, "tags" is renamed to "hs-tags", and the
		// "metadata" key leaves the config.
		assertTrue(custom.containsKey("hs-tags") && !custom.containsKey("tags") && !config.containsKey("metadata"));
		hs.call("showSingleFAQ", "42", Map.of("enableContactUs", 2));
		assertEquals(Support.EnableContactUs.NEVER, ((Map<?, ?>) shown().getSerializableExtra("config")).get("enableContactUs"));
		hs.call("showFAQSection", "7", Map.of("enableContactUs", 9));
		assertEquals(Support.EnableContactUs.ALWAYS, ((Map<?, ?>) shown().getSerializableExtra("config")).get("enableContactUs"));

		// A push whose origin is helpshift raises the notification count to 1.
		Helpshift.handlePush(Map.of("origin", "helpshift", "alert", "Agent replied"));
		assertEquals(1, hs.call("getNotificationCount"));
		// The cast passes null as one argument instead of as a null varargs array.
		hs.call("showConversation", (Object) null);
		assertEquals("conversation", shown().getStringExtra("screen"));
		// Showing the conversation resets the count to 0.
		assertEquals(0, hs.call("getNotificationCount"));
	}

	@Test
	public void deepLinksOpenTheFaqTheConversationOrTheSection() {
		// Each row holds a link query, the expected screen and the expected id; faqid=0 opens the
		// conversation with no id, and extra parameters after sectionid are ignored.
		String[][] links = {{"faqid=12", "faq", "12"}, {"faqid=0", "conversation", null}, {"sectionid=7&x=1", "section", "7"}};
		for (String[] link : links) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wpcm://helpshift?" + link[0]));
			// The deep-link activity finishes itself once it has opened the support screen.
			assertTrue(Robolectric.buildActivity(HSDeepLinkActivity.class, view).setup().get().isFinishing());
			Intent screen = shown();
			assertEquals(link[1], screen.getStringExtra("screen"));
			assertEquals(link[2], screen.getStringExtra("id"));
		}
		Robolectric.buildActivity(HSDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("wpcm://helpshift?other=1"))).setup();
		// A link with no known parameter opens nothing on the host activity.
		assertNull(shadowOf(air.activity).getNextStartedActivity());
	}
}
