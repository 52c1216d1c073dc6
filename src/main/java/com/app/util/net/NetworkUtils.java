/*
 * Reads the active network from ConnectivityManager, either through a stored Context or through
 * the static isAvailable.
 */
package com.app.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    private final Context mContext;

    public NetworkUtils(Context context) {
        mContext = context;
    }

    /**
     * 当前是否已连接网络
     */
    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo(mContext);
        // Connected means a link is established; isAvailable below is the weaker check that a
        // connection is possible.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否可用
     */
    public boolean isAvailable() {
        return isAvailable(mContext);
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both yield null, and both checks read null as
        // false.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
