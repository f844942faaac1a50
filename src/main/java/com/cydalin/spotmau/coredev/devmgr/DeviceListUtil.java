/*
 * Static lookups over lists of DeviceMonitor objects keyed by getId: a linear search gives the
 * index, and the other helpers build on it or collect the IDs.
 */
package com.cydalin.spotmau.coredev.devmgr;

import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;

import java.util.ArrayList;
import java.util.List;

public class DeviceListUtil {

    /**
     * Returns the first index whose getId equals key, or -1 for a null key, a null list or no
     * match; with duplicate IDs the earliest wins.
     */
    public static int indexOfDevice(List<? extends DeviceMonitor> devices, String key) {
        if(key == null || devices == null)
            return -1;
        for(int i=0; i < devices.size(); i++) {
            if(key.equals(devices.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public static DeviceMonitor findMatching(List<DeviceMonitor> devices, DeviceMonitor device) {
        if(device == null)
            return null;
        return getDeviceByKey(devices, device.getId());
    }

    public static DeviceMonitor getDeviceByKey(List<? extends DeviceMonitor> devices, String key) {
        int index = indexOfDevice(devices, key);
        if(index < 0)
            return null;
        return devices.get(index);
    }

    public static List<String> listKeys(List<DeviceMonitor> devices) {
        if(devices == null)
            return new ArrayList<>(0);
        ArrayList<String> ids = new ArrayList<>(devices.size());
        for(DeviceMonitor device : devices) {
            ids.add(device.getId());
        }
        return ids;
    }

    /**
     * Joins getDeviceId values, not the getId values used by the lookups, with no separator: IDs a
     * and b give "(ab)". A null list throws NullPointerException.
     */
    public static String toKeyString(List<DeviceMonitor> devices) {
        StringBuilder sbm = new StringBuilder("(");
        for(DeviceMonitor device : devices) {
            sbm.append(device.getDeviceId());
        }
        sbm.append(')');
        return sbm.toString();
    }
}
