/*
 * Stores which lock guides have been shown as bits in a single int, kept under "lockguide" in the
 * user settings. Each key maps to one power-of-two flag. markGuideShown ORs that flag into the
 * stored int, and isGuideNeeded tests whether it is set.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class LockGuideUtils {

    public static boolean isGuideNeeded(String key) {
        Logs.debug("MainController", "getGuideFlag():" + getLockGuideFlags() + ",getGuideViewIndex(key):" + getGuideFlag(key));
        return (getLockGuideFlags() & getGuideFlag(key)) == 0;
    }

    public static void markGuideShown(String key) {
        AppSettings.getInstance().putInt(1, IAppSettingManager.ModuleType.USER, "lockguide", getLockGuideFlags() | getGuideFlag(key));
    }

    private static int getLockGuideFlags() {
        int gf = AppSettings.getInstance().getInt(1, IAppSettingManager.ModuleType.USER, "lockguide", -1);
        // The -1 default for a missing entry is read as 0, meaning no guide has been shown yet.
        return (-1 == gf) ? 0 : gf;
    }

    private static int getGuideFlag(String key) {
        // A key that is not listed falls back to flag 1 and so shares the bit of "settime".
        // Example: markGuideShown("member") on a stored 0 saves 16. After that,
        // isGuideNeeded("member") computes 16 & 16 = 16 and returns false.
        int flag = 1;
        if ("header".equals(key)) {
            flag = 32;
        } else if ("member".equals(key)) {
            flag = 16;
        } else if ("addmem".equals(key)) {
            flag = 8;
        } else if ("thread ".equals(key)) {
            flag = 4;
        } else if ("bindmem".equals(key)) {
            flag = 2;
        } else if ("settime".equals(key)) {
            flag = 1;
        } else if ("joinfamily".equals(key)) {
            flag = 64;
        } else if ("first_lock_set_complete".equals(key)) {
            flag = 128;
        } else if ("list_los20".equals(key)) {
            flag = 256;
        } else if ("edit_los20".equals(key)) {
            flag = 512;
        } else if ("member_los20".equals(key)) {
            flag = 1024;
        } else if ("create_family".equals(key)) {
            flag = 2048;
        }

        return flag;
    }
}
