package com.cydalin.spotmau.coredev.hal;

/**
 * Client-side settings a device type keeps beside the device (saved as JSON with the device).
 */
public class DeviceExtraInfo {
}
