/*
 * Tile behaviour for a central box device: a tap opens the generic device detail screen for the
 * device id, passing -1, and reports the tap as handled.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class CentralBoxDeviceItem extends DeviceItem {
    public CentralBoxDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openDeviceDetail(context, device.id, -1);
        return true;
    }
}
