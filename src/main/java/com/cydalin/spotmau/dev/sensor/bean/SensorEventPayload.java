/*
 * Event body for sensor events that adds a security state to the inherited pdt_id and thread
 * fields, which toString also prints.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.spotmau.coredev.coap.message.EventPayload;

public class SensorEventPayload extends EventPayload {

	/**
	 * 1-关闭，2-开启
	 */
	public int security;

	@Override
	public String toString() {
		return "SensorEventPayload [security=" + security + ", pdt_id="
				+ pdt_id + ", thread=" + thread + "]";
	}
	
}
