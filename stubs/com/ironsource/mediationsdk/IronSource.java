// Stand-in for the ad-mediation SDK's IronSource class: its ad units.
package com.ironsource.mediationsdk;

public class IronSource {
	public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }
}
