/*
 * Holds a device id and the new name to give that device, with plain getters and setters and no
 * checks.
 */
package com.cydalin.spotmau.coredev.service.bean;

/**
 * Body of /device/set_info/: renames a device.
 */
public class SetDeviceInfoRequest {
    private String device_id;
    private String name;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
