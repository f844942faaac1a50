/*
 * Describes one device in a home as flat fields and converts it into a DeviceBase through the
 * product factory.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;

public class FamilyDeviceInfo {
    public String id;
    public String name;
    public int category_id;
    public int product_id;
    public String product_name;

    public int zone_id;
    public String zone_name;
    @Deprecated
    public int location;
    @Deprecated
    public String location_name;

    public String center_device_id;
    public String dev_sn;

    public String firmware_version;
    /**
     * Builds the device from id, product_id and category_id through the factory, then copies
     * dev_sn and firmware_version onto it. Name, zone and center fields are not transferred, so
     * callers that need them must read this object. The factory result is dereferenced directly,
     * so a null return would throw here.
     */
    public DeviceBase toDevice() {
        DeviceBase dev = ProductManager.DeviceFactory.getInstance().createDevice(id, product_id, category_id);
        dev.devSn = dev_sn;
        dev.firmwareVerion = firmware_version;
        return dev;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Dev [id="+id);
        sb.append(", name="+name);
        sb.append(", pid="+product_id);
        sb.append(", cid="+category_id);
        sb.append(", pno="+product_name);
        sb.append(", zid="+zone_id);
        sb.append(", center="+center_device_id);
        sb.append(", dev_sn='"+dev_sn+"' , firmwareVersion : "+firmware_version);
        sb.append(", zno="+zone_name+"]");
        return sb.toString();
    }
}
