// Stand-in for the mediation SDK's RewardedVideoManagerListener: what an adapter reports.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoManagerListener {
	void onRewardedVideoAvailabilityChanged(boolean available, AbstractAdapter adapter);

	void onRewardedVideoAdOpened(AbstractAdapter adapter);

	void onRewardedVideoAdStarted(AbstractAdapter adapter);

	void onRewardedVideoAdEnded(AbstractAdapter adapter);

	void onRewardedVideoAdClosed(AbstractAdapter adapter);

	void onRewardedVideoAdRewarded(Placement placement, AbstractAdapter adapter);

	void onRewardedVideoAdShowFailed(IronSourceError error, AbstractAdapter adapter);
}
