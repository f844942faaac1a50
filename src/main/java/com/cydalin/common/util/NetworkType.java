/*
 * Sorts the active connection into one of these int constants: NONE when nothing is connected,
 * WIFI, OTHER for any non-mobile type, or a mobile generation chosen from the network subtype.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Kind of the network the app is on now.
 */
public class NetworkType {

    public static final int NONE = 0;
    public static final int OTHER = 1;
    /**
     * The mobile values equal their generation number, so 2G is 2 and LTE gives 4.
     */
    public static final int MOBILE_2G = 2;
    public static final int MOBILE_3G = 3;
    public static final int MOBILE_4G = 4;
    public static final int WIFI = 20;

    /**
     * Uses the context stored by ResourceUtil.init; before init it is null and the result is NONE.
     */
    public static int getType() {
        return getType(AppUtils.getContext());
    }

    public static int getType(Context context) {
        if (context == null) {
            return NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as NONE.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return OTHER;
        }
        // Only the listed subtypes are 2G or 4G; every other one, such as UMTS or HSPA, falls to
        // MOBILE_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return MOBILE_4G;
            default:
                return MOBILE_3G;
        }
    }
}
