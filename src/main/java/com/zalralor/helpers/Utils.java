/*
 * Small static helpers for strings, network state, screen width and the placeholder image, using
 * the application context from App.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.manageapps.ENTER.R;

public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNetworkUp() {
        final ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as down.
        return info != null && info.isConnected();
    }

    public static int getDeviceWidth() {
        // Width in pixels, not dp.
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPlaceholderId() {
        return R.drawable.placeholder;
    }
}
