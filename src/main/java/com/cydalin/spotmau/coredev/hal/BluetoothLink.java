/*
 * Link of Bluetooth type that always reports itself available.
 */
package com.cydalin.spotmau.coredev.hal;

/**
 * 蓝牙连接.
 */
public class BluetoothLink extends Link {

    public BluetoothLink(DeviceBase device) {
        super(device);
        this.type = AdapterType.Bluetooth;
    }

    @Override
    public Link createCopy(DeviceBase newDevice) {
        // The copy carries only the type; its state restarts at Waiting.
        return new BluetoothLink(newDevice);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
