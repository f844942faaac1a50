package com.cydalin.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Identifiers of the phone.
 */
public class DeviceIdUtil {

    /**
     * The phone's IMEI, null when there is none or the app may not read it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            String id = tm.getDeviceId();
            return id == null || id.isEmpty() ? null : id;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Text that tells this phone model and build from others.
     */
    public static String getDeviceFingerprint() {
        return Build.FINGERPRINT + Build.SERIAL;
    }
}
