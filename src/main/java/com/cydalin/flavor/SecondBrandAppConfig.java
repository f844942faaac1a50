package com.cydalin.flavor;

import com.cydalin.spotmau.main.AppBuildInfo;

/**
 * Build info of the second brand flavour (PhoneApplication.getFlavorsConfig). The maker's keys,
 * secrets and ids are not part of this source and stay empty.
 */
public class SecondBrandAppConfig extends AppBuildInfo {
    public SecondBrandAppConfig() {
        code = 1;
        version = "1.0.0";
        flavor = "secondbrand";
        channel = "";
        upgradeType = "";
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
