// Stand-in for the mediation SDK's rewarded-video configuration: the placements, the first being
// the default for an unknown name.
package com.ironsource.mediationsdk.model;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoConfigurations {
	private final List<Placement> placements = new ArrayList<Placement>();

	public void addRewardedVideoPlacement(Placement placement) {
		placements.add(placement);
	}

	public Placement getRewardedVideoPlacement(String placementName) {
		for (Placement placement : placements) {
			if (placement.getPlacementName().equals(placementName)) {
				return placement;
			}
		}
		return placements.isEmpty() ? null : placements.get(0);
	}
}
