// Stand-in for Firebase's InstanceIdResult: the install's instance id and its push token.
package com.google.firebase.iid;

/**
 * Has only getToken, unlike Firebase's InstanceIdResult, which also has getId.
 */
public interface InstanceIdResult {
	String getToken();
}
