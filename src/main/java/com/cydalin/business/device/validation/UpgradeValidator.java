/*
 * Compares dotted version strings to decide whether a CBox firmware or the app itself needs
 * upgrading, and sends explicit broadcasts to the app's CommonReceiver to announce either case.
 * Both checks rely on compareVersion, which walks the segments and compares them numerically when
 * both parse as longs. It also tears down a removed CBox across the sort order, device center,
 * CoAP proxy and database.
 */
package com.cydalin.business.device.validation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxConstants;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.util.DeviceSortHelper;

/**
 * cbox版本检验
 */

public class UpgradeValidator {

    /**
     * Always returns true.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * An upgrade is needed only when the lowest supported CBox version is strictly newer than the
     * current one; a null current version compares as 0, so it reports no upgrade.
     */
    public static boolean isCboxNeedUpgrade(Context context, String cboxCurVersion) {
        Logs.debug("ValidationService", "isCboxNeedUpgrade ver:" + cboxCurVersion);
        // 比较cbox最低版本和APP返回的CBOX当前版本
        int compare = compareVersion(CBoxConstants.CBOX_LOWEST_VERSION, cboxCurVersion);
        if (compare > 0) {// cbox最低版本大于当前版本，需要升级
            return true;
        }

        return false;
    }

    /**
     * A null requirement means no upgrade; otherwise a strictly older app needs upgrading, e.g.
     * app 1.2 against required 1.10 compares 2 with 10, so it returns true.
     */
    public static boolean isAppNeedUpgrade(String cboxRequireVersion) {

        Logs.debug("ValidationService", "isAppNeedUpgrade ver:" + cboxRequireVersion);
        // 比较APP当前版本和cbox要求的版本
        if (cboxRequireVersion == null) {
            return false;
        }
        String appVersion = AppInfoUtil.getVersionName(AppContext.getInstance().getAppContext());

        int compare = compareVersion(appVersion, cboxRequireVersion);
        if (compare < 0) {// 当前版本比要求版本低，需要升级
            return true;
        }
        return false;
    }

    public static void sendCboxUpgradeBroadcast(Context context, String cboxId, String curVersion) {
        // The explicit component sends the broadcast to CommonReceiver in this package; extras
        // carry the CBox id and its current version.
        Intent intent = new Intent("com.cydalin.com.cbox.upgrade");
        intent.putExtra("device_id", cboxId);
        intent.putExtra("cbox_curver", curVersion);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        context.sendBroadcast(intent);
    }

    public static void sendAppUpgradeBroadcast(Context context, String cboxRequireVersion) {
        Logs.debug("ValidationService", "sendAppUpBroadcast:" + cboxRequireVersion);
        Intent intent = new Intent("com.cydalin.com.cbox.app.need.upgrade");
        intent.putExtra("app_up_ver", cboxRequireVersion);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        context.sendBroadcast(intent);
    }

    /**
     * Returns negative, zero or positive like compareTo. Segments are compared left to right up to
     * the shorter length, and if all of them match, the longer version is newer. E.g. "1.2" vs
     * "1.2.1" gives 2 - 3 = -1, and "1.10" vs "1.9" gives 10 > 9 at index 1, so a positive result.
     * A null argument returns 0, meaning equal.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return 0;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // 循环判断每位的大小
        while (index < minLen
                && (diff = compareVersionPart(version1Array[index], version2Array[index])) == 0) {
            index++;
        }
        // diff holds the first non-zero segment result, or 0 when the loop ran out of segments.
        return diff == 0 ? version1Array.length - version2Array.length : diff;
    }

    // 数字部分按数值比较，其他按字符串比较
    private static int compareVersionPart(String part1, String part2) {
        try {
            return Long.compare(Long.parseLong(part1), Long.parseLong(part2));
        } catch (NumberFormatException e) {
            return part1.compareTo(part2);
        }
    }

    /**
     * Non-CBox devices are ignored. The DeviceSortHelper instance is null-checked before its item
     * is removed; then the box leaves DeviceCenter, CoapProxy is notified and the database row is
     * deleted.
     */
    public static void handleCboxRemoved(DeviceBase dev) {
        if (dev instanceof CBox) {
            CBox box = (CBox)dev;
            if (DeviceSortHelper.getInstance() != null) {
                DeviceSortHelper.getInstance().removeOrderItem(box.id);
            }
            DeviceCenter.getInstance().removeDevice(box.id);
            CoapProxy.getInstance().onDeviceRemoved(box);
            DeviceDbManager.getInstance().delete(box.id);
        }
    }

}
