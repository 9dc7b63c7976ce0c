// Stand-in for AdColony's AdColonyReward.
package com.adcolony.sdk;

public class AdColonyReward {
	private final boolean success;
	private final String rewardName;
	private final int rewardAmount;
	private final String zoneId;

	AdColonyReward(boolean success, String rewardName, int rewardAmount, String zoneId) {
		this.success = success;
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
		this.zoneId = zoneId;
	}

	public boolean success() {
		return success;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}

	public String getZoneID() {
		return zoneId;
	}
}
