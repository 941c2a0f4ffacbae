/*
 * Reads the active network from ConnectivityManager and answers two questions: whether nothing is
 * connected, and whether the connection is Wi-Fi.
 */
package com.torrario.mamainst.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态（需要 ACCESS_NETWORK_STATE 权限）
 */
public class NetWorkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager counts as no active network, so isNotNetwork reports offline and
        // isWifiNetwork reports not Wi-Fi.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 没有可用的网络
     */
    public static boolean isNotNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null || !info.isConnected();
    }

    /**
     * 当前连接的是 WIFI
     */
    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
