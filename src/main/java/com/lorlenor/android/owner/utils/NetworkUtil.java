/*
 * Reports connectivity from the active network, counted only while it is connected. Both public
 * methods share that lookup.
 */
package com.lorlenor.android.owner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    /** -1 no connection, 0 mobile, 1 wifi. */
    public static int getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return -1;
        }
        // Any connected type other than wifi, for example ethernet, also yields 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
