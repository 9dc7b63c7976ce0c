/*
 * Receives image upload results: uploaded image ids, or an error message.
 */
package alnorex.vk.vkandroid;

public interface VkLoadImageCallback {
    void onSuccess(String[] imageId);
    void onError(String errorMessage);
}
