/*
 * Reads the active network from ConnectivityManager and reports its type only when that network is
 * actually connected.
 */
package com.cyvirix.whiteBoard.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), -1 when there is none.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
