/*
 * Cloud-side outlet record holding the id, name and channel list; it is passed around as a
 * DeviceMarker and copied into SetInfoRequest.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.spotmau.coredev.hal.DeviceMarker;

import java.util.ArrayList;

public class OutletInfo implements DeviceMarker {
    public String device_id;
    public String name;
    public ArrayList<Object> channels;
}
