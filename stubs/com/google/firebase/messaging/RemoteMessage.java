// Stand-in for Firebase's RemoteMessage: a push message, built by the host side from its data.
// Data messages carry no notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
	private final Map<String, String> data;
	private final String messageType;

	private RemoteMessage(Map<String, String> data, String messageType) {
		this.data = data;
		this.messageType = messageType;
	}

	public Map<String, String> getData() {
		return data;
	}

	public String getMessageType() {
		return messageType;
	}

	public Notification getNotification() {
		// Always null, while Firebase returns the notification part of a message that has one.
		return null;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

	/** Builds a message (host side). */
	public static class Builder {
		private final Map<String, String> data = new HashMap<String, String>();
		private String messageType;

		/**
		 * The destination is ignored, unlike Firebase, which stores it as the recipient.
		 */
		public Builder(String to) {
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public Builder setMessageType(String messageType) {
			this.messageType = messageType;
			return this;
		}

		public RemoteMessage build() {
			return new RemoteMessage(new HashMap<String, String>(data), messageType);
		}
	}
}
