// Stand-in for the Facebook SDK's Profile: the logged-in user's profile, kept on the device.
package com.facebook;

public final class Profile {
	private final String id;
	private final String firstName;

	/**
	 * The SDK's Profile constructor also takes middle, last and full names and a profile link,
	 * which this stub has no place for.
	 */
	public Profile(String id, String firstName) {
		this.id = id;
		this.firstName = firstName;
	}

	public static Profile getCurrentProfile() {
		if (!FacebookSdk.isInitialized()) {
			return null;
		}
		String id = AccessToken.store().getString("profileId", null);
		return id == null ? null : new Profile(id, AccessToken.store().getString("profileName", null));
	}

	public static void setCurrentProfile(Profile profile) {
		AccessToken.store().edit().putString("profileId", profile == null ? null : profile.id)
				.putString("profileName", profile == null ? null : profile.firstName).commit();
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	@Override
	public String toString() {
		return "Profile{id=" + id + ", firstName=" + firstName + "}";
	}
}
