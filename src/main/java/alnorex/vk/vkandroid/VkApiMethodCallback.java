/*
 * Receives an API call's result: response JSON text, or a message and error code.
 */
package alnorex.vk.vkandroid;

public interface VkApiMethodCallback {

    void onSuccess(String json);

    void onError(String errorMessage, int code);
}
