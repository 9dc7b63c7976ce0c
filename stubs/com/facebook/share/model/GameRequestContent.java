// Stand-in for the Facebook SDK's GameRequestContent: what a game request sends.
package com.facebook.share.model;

public final class GameRequestContent {
	public enum Filters { APP_USERS, APP_NON_USERS }

	public enum ActionType { SEND, ASKFOR, TURN }

	private final Builder b;

	private GameRequestContent(Builder builder) {
		// Keeps the builder itself, so setter calls made after build still change this content,
		// unlike the SDK, which copies the fields when it builds.
		b = builder;
	}

	public String getMessage() {
		return b.message;
	}

	public String getTo() {
		return b.to;
	}

	public Filters getFilters() {
		return b.filters;
	}

	public ActionType getActionType() {
		return b.actionType;
	}

	public String getObjectId() {
		return b.objectId;
	}

	public static class Builder {
		private String message;
		private String title;
		private String data;
		private Filters filters;
		private String to;
		private ActionType actionType;
		private String objectId;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setFilters(Filters filters) {
			this.filters = filters;
			return this;
		}

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
