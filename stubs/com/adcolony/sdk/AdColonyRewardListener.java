// Stand-in for AdColony's AdColonyRewardListener.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
	void onReward(AdColonyReward reward);
}
