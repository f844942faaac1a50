/*
 * Plain holder for one temperature and humidity device's indoor readings, id, name and status
 * code, with toString as its only logic.
 */
package com.cydalin.spotmau.dev.sensor.bean;

/** 温湿度设备的信息 */
public class TempHumDev {

	/** 室内湿度 */
	public float humI;

	/** 室内温度 */
	public float temper;

	/** 设备id */
	public String deviceId;

	/** 设备名字 */
	public String devName;

	/** 设备状态 */
	public int status;

	@Override
	public String toString() {
		return "TempHumDev [humI=" + humI + ", temper=" + temper + ", deviceId="
				+ deviceId + ", devName=" + devName + ",status=" + status + "]";
	}

}
