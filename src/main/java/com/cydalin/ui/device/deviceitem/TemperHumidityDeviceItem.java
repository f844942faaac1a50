/*
 * Tile for a temperature and humidity sensor: a tap opens its own screen by device id, and the
 * tile asks the list to show a battery indicator.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class TemperHumidityDeviceItem extends DeviceItem {

    public TemperHumidityDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openTemperHumidity(context, device.id);
        return true;

    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }
}
