/*
 * Receives the login outcome: token and user id, or a code, cancel flag and message.
 */
package alnorex.vk.vkandroid;

public interface VkAuthorizationCallback {

    void onSuccess(String accessToken, Long userId);
    void onError(int code, Boolean cancelled, String errorMessage);
}
