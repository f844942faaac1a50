package com.cydalin.flavor;

import com.cydalin.spotmau.main.AppBuildInfo;

/**
 * Build info of the third brand flavour (PhoneApplication.getFlavorsConfig). The maker's keys,
 * secrets and ids are not part of this source and stay empty (AppBuildInfo's defaults).
 */
public class ThirdBrandAppConfig extends AppBuildInfo {
    public ThirdBrandAppConfig() {
        code = 1;
        version = "1.0.0";
        flavor = "thirdbrand";
    }
}
