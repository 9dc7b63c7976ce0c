// Stand-in for the Helpshift SDK's internal context: the core API with its conversation inbox
// poller, which fetches new support messages (there is no server: starting it records that it
// polls).
package com.helpshift.util;

import com.helpshift.support.Support;

public class HelpshiftContext {
	public static class ConversationInboxPoller {
		public void startChatPoller() {
			if (Support.State.installed()) {
				Support.State.put("poller", "chat").apply();
			}
		}
	}

	public static class CoreApi {
		private final ConversationInboxPoller poller = new ConversationInboxPoller();

		public ConversationInboxPoller getConversationInboxPoller() {
			return poller;
		}
	}

	private static final CoreApi CORE_API = new CoreApi();

	public static CoreApi getCoreApi() {
		return CORE_API;
	}
}
