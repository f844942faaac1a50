package com.cydalin.config;

import com.cydalin.spotmau.main.AppBuildInfo;

/**
 * Build info of the smart-lock (default) flavour (PhoneApplication.getFlavorsConfig). The maker's keys,
 * secrets and ids are not part of this source and stay empty.
 */
public class SmartLockAppConfig extends AppBuildInfo {
    public SmartLockAppConfig() {
        code = 1;
        version = "1.0.0";
        flavor = "smartlock";
        channel = "";
        upgradeType = "sl_app_android";
        product = "";
        model = "";
        brand = "";
        secret = "";
        appKey = "";
        serverKey = "";
        serverSecret = "";
        signKey = "";
        signSecret = "";
        extraCount = 0;
        extraA = "";
        extraB = "";
        extraC = "";
        extraD = "";
        extraE = "";
    }
}
