/*
 * Sends firmware upgrade notices to the settings screen of the device named in the message, with
 * the device looked up through the device center.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

/**
 * 固件升级
 */
public class FirmwareUpgradeAction extends GoAction {

    @Override
    public String[] getEventTypes() {
        return new String[]{"SYS_FIRMWARE_UPGRADE", "FIRMWARE_UPGRADE_RESULT"};
    }

    @Override
    public Intent createIntent(Context context, GoMessage message) {
        // Without a device id there is no device to open, so no intent is returned.
        if (TextUtils.isEmpty(message.deviceId)) {
            return null;
        }

        Intent intent = ActivityLauncher.buildDeviceSettingIntent(context, DeviceCenter.getInstance().getDevice(message.deviceId));
        // The builder may return null, so flags are added only on success. The launch and
        // resolveIntent methods in BaseGoAction later replace them with setFlags.
        if (intent != null)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
