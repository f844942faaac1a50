/*
 * Resolves a DeviceBase from a type string and an int nwk value.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

/**
 * 设备查找
 */
public interface DeviceLookup {

	DeviceBase getDevice(String type, int nwk);
	
}
