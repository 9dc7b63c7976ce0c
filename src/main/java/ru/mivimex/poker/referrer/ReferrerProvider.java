/*
 * Fetches the install referrer string once per process and exposes it through static state that
 * callers poll. requestReferrer starts a connection only on its first call. The setup listener
 * stores the referrer on an OK response, then marks loading done and closes the connection.
 * Callers check getLoaded before trusting getResult, which stays empty when the response is not
 * OK, the read throws, or the connection cannot start.
 */
package ru.mivimex.poker.referrer;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class ReferrerProvider {
    private static final String _logTag = "[NATIVE][REFERRER]";
    /**
     * Volatile so writes made in the listener are seen by callers polling from other threads.
     */
    private static volatile boolean _loaded = false;
    private static volatile String _result = "";
    private static boolean _startLoad = false;

    public static boolean getLoaded() {
        return _loaded;
    }

    public static String getResult() {
        return _result;
    }

    public static void requestReferrer(Context context) {
        Log.v(_logTag, "Start request referrer loaded: " + _loaded + " _startLoad:" + _startLoad + " _result:" + _result);
        // Set before connecting and never cleared, so later calls do nothing, even after a failed
        // attempt.
        if (!_startLoad) {
            _startLoad = true;
            try {
                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        try {
                            Log.v(ReferrerProvider._logTag, "Install finished CODE:" + responseCode);
                            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                ReferrerProvider._result = response.getInstallReferrer();
                            }
                        } catch (RemoteException e) {
                            Log.e(ReferrerProvider._logTag, "Remote Exception: " + e);
                        }
                        ReferrerProvider._loaded = true;
                        referrerClient.endConnection();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            } catch (Exception e) {
                Log.e(_logTag, "startConnection exception: " + e);
                _loaded = true;
            }
        }
    }
}
