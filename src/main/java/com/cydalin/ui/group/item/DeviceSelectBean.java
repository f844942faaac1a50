/*
 * Pairs a device with a selection flag that DeviceSelectViewHolder flips on each tap.
 */
package com.cydalin.ui.group.item;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class DeviceSelectBean {
    public DeviceBase device;
    public boolean isSelect;

    public DeviceSelectBean(DeviceBase device, boolean isSelect) {
        this.device = device;
        this.isSelect = isSelect;
    }
}
