/*
 * Fallback tile for any category without its own item; it keeps all inherited behaviour unchanged.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.bean.DeviceItem;

public class DefaultDeviceItem extends DeviceItem {

    public DefaultDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

}
