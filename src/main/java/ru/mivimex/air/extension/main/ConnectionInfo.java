package ru.mivimex.air.extension.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

/**
 * Facts of the active network, for netInfo.
 */
public class ConnectionInfo {
    /**
     * "connected" is false and the other keys are absent when there is no active network.
     */
    public static HashMap<String, Object> getInfo(Context context) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        info.put("connected", network != null && network.isConnected());
        if (network != null) {
            info.put("type", network.getTypeName());
            info.put("subtype", network.getSubtypeName());
            info.put("roaming", network.isRoaming());
            info.put("state", network.getState().name());
        }
        return info;
    }
}
