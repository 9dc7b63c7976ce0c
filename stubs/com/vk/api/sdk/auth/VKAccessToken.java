// Stand-in for the VK SDK's VKAccessToken.
package com.vk.api.sdk.auth;

import com.vk.dto.common.id.UserId;

public class VKAccessToken {
	private final UserId userId;
	private final String accessToken;

	public VKAccessToken(UserId userId, String accessToken) {
		this.userId = userId;
		this.accessToken = accessToken;
	}

	public UserId getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
