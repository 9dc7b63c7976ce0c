/*
 * Holds intent extra keys and the log tag used across the package.
 */
package alnorex.vk.vkandroid;

public class VkConsts {

    public static String API_METHOD_NAME = "api_method";

    public static String API_DATA_NAME = "api_data";

    public static String SCOPE_NAME = "scope";

    public static String LOG_TAG = "VkontakteSdk";

}
