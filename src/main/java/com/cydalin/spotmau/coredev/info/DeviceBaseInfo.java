/*
 * Holds a device's basic descriptive details for reading only: the class has no setters or
 * constructor, so its private snake_case fields are filled outside the shown code and read through
 * camelCase getters and toString.
 */
package com.cydalin.spotmau.coredev.info;

public class DeviceBaseInfo {

    private String firmware_version;
    private int online_time;
    private String name;
    private int product_id;
    private String mac_address;
    private String activate_factory;
    private String user_activate_time;
    private String type;

    public String getFirmwareVersion() {
        return firmware_version;
    }

    public int getOnlineTime() {
        return online_time;
    }

    public String getName() {
        return name;
    }

    public int getProductId() {
        return product_id;
    }

    public String getMacAddress() {
        return mac_address;
    }

    public String getType() {
        return type;
    }

    public String getActivateFactory() {
        return activate_factory;
    }

    public String getUserActivateTime() {
        return user_activate_time;
    }

    @Override
    public String toString() {
        // Labels the output DevBaseInfo rather than the class name and lists all eight fields;
        // unset strings print as null and unset ints as 0, for example name='null', product_id=0.
        return "DevBaseInfo{" +
                "firmware_version='" + firmware_version + '\'' +
                ", online_time=" + online_time +
                ", name='" + name + '\'' +
                ", product_id=" + product_id +
                ", mac_address='" + mac_address + '\'' +
                ", type='" + type + '\'' +
                ", activate_factory='" + activate_factory + '\'' +
                ", user_activate_time='" + user_activate_time + '\'' +
                '}';
    }
}
