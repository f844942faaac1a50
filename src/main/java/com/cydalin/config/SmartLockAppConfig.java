package com.cydalin.config;

import com.cydalin.spotmau.main.AppBuildInfo;

/**
 * Build info of the smart-lock (default) flavour (PhoneApplication.getFlavorsConfig). The maker's keys,
 * secrets and ids are not part of this source and stay empty (AppBuildInfo's defaults).
 */
public class SmartLockAppConfig extends AppBuildInfo {
    public SmartLockAppConfig() {
        code = 1;
        version = "1.0.0";
        flavor = "smartlock";
        upgradeType = "sl_app_android";
    }
}
