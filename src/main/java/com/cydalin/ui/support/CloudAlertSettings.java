/*
 * Reads and writes a per-user cloud alert flag in AppSettings, but only while the installed app's
 * version name starts with "3.35.". For any other version, or when the version can't be read, the
 * flag reads as false and writes are dropped. Both public methods first call getAppVersionName,
 * which asks the PackageManager about the app's own package.
 */
package com.cydalin.ui.support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class CloudAlertSettings {
    public static boolean isCloudAlertEnabled() {
        String versionName = getAppVersionName();
        if (!TextUtils.isEmpty(versionName) && versionName.startsWith("3.35.")) {
            String status = AppSettings.getInstance().getString(1, IAppSettingManager.ModuleType.USER, "cloud_alert");
            // A missing or empty stored value counts as enabled, so the flag defaults to on.
            if (TextUtils.isEmpty(status)) {
                return true;
            }
            return status.equals("true");
        }

        return false;
    }

    public static void setCloudAlertEnabled(boolean enabled) {
        String versionName = getAppVersionName();
        if (!TextUtils.isEmpty(versionName) && versionName.startsWith("3.35.")) {
            if (!enabled) {
                AppSettings.getInstance().putString(1, IAppSettingManager.ModuleType.USER, "cloud_alert", "false");
            } else {
                // Enabling stores null rather than "true", and relies on the empty-value default
                // in isCloudAlertEnabled.
                AppSettings.getInstance().putString(1, IAppSettingManager.ModuleType.USER, "cloud_alert", null);
            }
        }
    }

    private static String getAppVersionName() {
        PackageInfo info;
        String packageName = null;
        try {
            packageName = AppContext.getInstance().getAppContext().getPackageName();
            info = AppContext.getInstance().getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return info == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws; callers guard with TextUtils.isEmpty, which
        // covers both null and "".
        return null;
    }
}
