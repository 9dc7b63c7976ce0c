// Stand-in for the VK SDK's UserId.
package com.vk.dto.common.id;

public final class UserId {
	private final long value;

	public UserId(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
