/*
 * Result of TemperHumiditySensor's real-time parse: integer signal and battery, plus temperature
 * and humidity rounded to one decimal.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.common.json.JsonResult;

public class SensorStatus extends JsonResult {
	public int signal, battery;
	
	public float temper, humid;

	@Override
	public String toString() {
		return "SensorStatus [signal=" + signal + ", battery=" + battery
				+ ", temper=" + temper + ", humid=" + humid + "]";
	}
	
	
}
