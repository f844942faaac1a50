/*
 * Holds a single public device_id string and has no behaviour.
 */
package com.cydalin.spotmau.coredev.info;

/**
 * 设备id相关信息
 */
public class DeviceIdInfo {
	public String device_id;
}
