/*
 * Device object for infrared sensors, bound to SensorInfrared. Real-time status JSON is parsed by
 * Gson into the shared DetectStatusPayload.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class InfraredSensor extends DeviceBase {

    public InfraredSensor(String dev_id, int pdt_id) {
        super(dev_id, pdt_id, CategoryType.SensorInfrared);
    }

    /**
     * A null status gives null; malformed JSON makes Gson throw to the caller.
     */
    @Override
    public JsonResult transformRealTimeStatus(String realTimeStatus) {
        if (realTimeStatus != null) {
            return new Gson().fromJson(realTimeStatus,
                    DetectStatusPayload.class);
        }
        return null;
    }
}
