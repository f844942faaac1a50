// Stand-in for MediaTek's Elian smart-connection library (com.mediatek.elian, a native vendor
// library with no public coordinates): the members business.device.ap.SmartConnector calls. The
// original broadcasts the Wi-Fi credentials over the air from its native code; like the project's
// AirLinkSDK wrapper without its native library, this one only logs and returns, so discovery and
// the CoAP match carry the provisioning.
package com.mediatek.elian;

import android.util.Log;

public class ElianNative {
    private static final String TAG = "ElianNative";

    public int InitSmartConnection(String target, int authMode, int encryption) {
        Log.d(TAG, "InitSmartConnection: no native smart-connection library");
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom) {
        Log.d(TAG, "StartSmartConnection " + ssid + ": no native smart-connection library");
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
