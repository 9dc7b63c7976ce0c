package alnorex.gpgswrapper;

/**
 * Holds constants shared by all GPGS wrapper classes.
 */
public class GPGSWrapperConstants {
    public static final String LOG_TAG = "GPGSWrapper"; // all logs to logcat goes with this TAG
}
