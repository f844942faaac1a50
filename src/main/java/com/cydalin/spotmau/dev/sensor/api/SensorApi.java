/*
 * Marker interface that exposes the sensor module as a DeviceApi without adding any members.
 */
package com.cydalin.spotmau.dev.sensor.api;

import com.cydalin.spotmau.coredev.api.DeviceApi;

public interface SensorApi extends DeviceApi {
}
