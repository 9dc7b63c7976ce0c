// Stand-in for the mediation SDK's Placement: a rewarded placement with its reward.
package com.ironsource.mediationsdk.model;

public class Placement {
	private final int placementId;
	private final String placementName;
	private final String rewardName;
	private final int rewardAmount;

	public Placement(int placementId, String placementName, String rewardName, int rewardAmount) {
		this.placementId = placementId;
		this.placementName = placementName;
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getPlacementName() {
		return placementName;
	}

	@Override
	public String toString() {
		return placementId + ":" + placementName + " (" + rewardAmount + " " + rewardName + ")";
	}
}
