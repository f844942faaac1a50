package com.cydalin.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * State of the phone's network: connectivity, the Wi-Fi it is on and its addresses.
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * One of the NetworkType values.
     */
    public static int getNetworkType() {
        return NetworkType.getType();
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * Name of the Wi-Fi the phone is on, without quotes; null when not on Wi-Fi.
     */
    public static String getWifiSsid(Context context) {
        if (!isWifiConnected(context)) {
            return null;
        }
        WifiInfo info = wifiInfo(context);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return "<unknown ssid>".equals(ssid) ? null : ssid;
    }

    public static String getCurrentSsid(Context context) {
        return getWifiSsid(context);
    }

    public static String getConnectedSsid(Context context) {
        return getWifiSsid(context);
    }

    /**
     * Hardware address (BSSID) of the Wi-Fi access point the phone is on, which tells one home's
     * network from another; null when not on Wi-Fi.
     */
    public static String getGateway(Context context) {
        if (!isWifiConnected(context)) {
            return null;
        }
        WifiInfo info = wifiInfo(context);
        return info == null ? null : info.getBSSID();
    }

    /**
     * The id of the network the phone is on now: the Wi-Fi gateway, null elsewhere.
     */
    public static String getNetworkId(Context context) {
        return getGateway(context);
    }

    /**
     * IP address of the Wi-Fi gateway (dotted), null when not on Wi-Fi.
     */
    public static String getGatewayAddress(Context context) {
        if (!isWifiConnected(context)) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        return dhcp == null ? null : intToIp(dhcp.gateway);
    }

    /**
     * First non-loopback IPv4 address of the phone, null when it has none.
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Wi-Fi MAC address the system gives to the app, null when none.
     */
    public static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? null : info.getMacAddress();
    }

    private static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
