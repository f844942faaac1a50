/*
 * Link of Remote type that always reports itself available; a copy carries only the type and
 * restarts at Waiting.
 */
package com.cydalin.spotmau.coredev.hal;

public class RemoteLink extends Link {

    public RemoteLink(DeviceBase device) {
        super(device);
        this.type = AdapterType.Remote;
    }

    @Override
    public Link createCopy(DeviceBase newDevice) {
        return new RemoteLink(newDevice);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
