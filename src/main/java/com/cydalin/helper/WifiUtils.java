/*
 * Helps set up Wi-Fi networks through the platform WifiManager. getSecurityType maps a scan
 * capabilities string to 0 none, 1 WEP, 2 PSK or 3 EAP; createConfiguration turns that code, an
 * SSID and a password into a WifiConfiguration. Before building, it looks up a saved network with
 * the same quoted SSID and tries to remove it; if the saved list does not shrink, the old
 * configuration is returned instead. The returned configuration is not added here; addNetwork must
 * be called with it to register it with the system.
 */
package com.cydalin.helper;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class WifiUtils {

    /**
     * Returns the network id the WifiManager assigns, or -1 if the platform rejects the
     * configuration.
     */
    public static int addNetwork(Context context,WifiConfiguration wif) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        return manager.addNetwork(wif);
    }

    /**
     * Returns the security type for the given capabilities string:
     * 0 none, 1 WEP, 2 PSK, 3 EAP.
     */
    public static int getSecurityType(String capsString) {
        // Checks run in order, so a string containing both WEP and PSK yields 1; e.g.
        // "[WPA2-PSK-CCMP][ESS]" gives 2.
        if (TextUtils.isEmpty(capsString))
            return 0;
        if (capsString.contains("WEP"))
            return 1;
        if (capsString.contains("PSK"))
            return 2;
        if (capsString.contains("EAP"))
            return 3;
        return 0;
    }

    /**
     * Saved SSIDs carry literal double quotes, e.g. MyNet becomes "MyNet" with quotes, which
     * findConfiguredNetwork relies on when comparing.
     */
    public static String quote(String string) {
        return "\"" + string + "\"";
    }

    public static WifiConfiguration createConfiguration(Context context, int security, String ssid, String password) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = WifiUtils.findConfiguredNetwork(manager, ssid);
        // The list is read before removal so its size can be compared with the list read after it.
        List<WifiConfiguration> configurations = manager.getConfiguredNetworks();

        if (config != null) {
            WifiUtils.forgetNetwork(manager, config.networkId);
        }

        List<WifiConfiguration> configurations2 = manager.getConfiguredNetworks();

        // the existing network could not be removed, reuse it
        if (config != null && configurations.size() == configurations2.size()) {
            return config;
        }

        config = new WifiConfiguration();

        config.SSID = quote(ssid);
        // Marking the SSID hidden makes the system probe for it even when it is not seen in scans.
        config.hiddenSSID = true;

        switch (security) {
        case 0: // none
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            break;

        case 1: // WEP
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            int length = password.length();
            // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
            if ((length == 10 || length == 26 || length == 58) &&
                    password.matches("[0-9A-Fa-f]*")) {
                config.wepKeys[0] = password;
            } else {
                config.wepKeys[0] = '"' + password + '"';
            }
            break;

        case 2: // PSK
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            if (password.length() != 0) {
                // Exactly 64 hex digits is taken as a raw key, otherwise the password is quoted as
                // a passphrase; an empty password leaves preSharedKey unset.
                if (password.matches("[0-9A-Fa-f]{64}")) {
                    config.preSharedKey = password;
                } else {
                    config.preSharedKey = '"' + password + '"';
                }
            }
            break;

        case 3: // EAP
            // Only key management is set; no enterprise credentials are filled in.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            break;

        default:
            // Unknown security codes are treated as an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            break;
        }

        return config;
    }

    /**
     * Disconnects first, then removes the entry and persists the change with saveConfiguration.
     */
    private static void forgetNetwork(WifiManager wifiManager, int networkId) {
        wifiManager.disconnect();
        wifiManager.removeNetwork(networkId);
        wifiManager.saveConfiguration();
    }

    /**
     * Returns the first saved entry whose SSID equals the quoted name, or null when the list is
     * null or nothing matches.
     */
    public static WifiConfiguration findConfiguredNetwork(WifiManager manager, String ssid) {
        List<WifiConfiguration> configurations = manager.getConfiguredNetworks();

        if (configurations != null) {
            Iterator iterator = configurations.iterator();

            WifiConfiguration config;
            do {
                if (!iterator.hasNext()) return null;

                config = (WifiConfiguration) iterator.next();
            } while (!config.SSID.equals(quote(ssid)));

            return config;
        }
        return null;
    }
}
