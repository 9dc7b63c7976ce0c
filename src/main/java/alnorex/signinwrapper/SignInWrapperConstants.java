/*
 * Request codes, log tag and intent extra keys shared by SignInUnityWrapper and SignInActivity.
 */
package alnorex.signinwrapper;

public class SignInWrapperConstants {
    /**
     * Tags Google's sign-in screen; the code below tags the wrapper activity.
     */
    public static final int GOOGLE_ACTIVITY_REQUEST_CODE = 9001;
    public static final int WRAPPER_ACTIVITY_REQUEST_CODE = 1;

    public static final String LOG_TAG = "SignInWrapper";
    public static final String IS_AUTH_FLOW_KEY = "IsAuthNeeded";
    public static final String IS_SIGNOUT_FLOW_KEY = "IsSignOutNeeded";
}
