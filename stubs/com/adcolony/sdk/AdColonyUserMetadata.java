// Stand-in for AdColony's AdColonyUserMetadata: what the app tells of its user.
package com.adcolony.sdk;

public class AdColonyUserMetadata {
	private int userAge;
	private String userGender;

	public AdColonyUserMetadata setUserAge(int age) {
		userAge = age;
		return this;
	}

	public AdColonyUserMetadata setUserGender(String gender) {
		userGender = gender;
		return this;
	}

	public int getUserAge() {
		return userAge;
	}

	public String getUserGender() {
		return userGender;
	}
}
