// Stand-in for the WeChat check of business.pay (a billing service, not rebuilt): whether the
// WeChat client is installed, asked of the package manager.
package com.cydalin.business.pay.wechat;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeChatInstallChecker {
    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
