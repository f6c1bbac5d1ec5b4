package org.ql.bundle.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when a network is connected. Otherwise false, and when showToast is set toastMsg is
     * shown.
     */
    public static boolean isConnectInternet(Context context, boolean showToast, String toastMsg) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showToast) {
            ToastUtils.showShortToast(context, toastMsg);
        }
        return connected;
    }
}
