/*
 * Device object for door contact sensors. It ties the id and product id to the SensorDoorContact
 * category and uses Gson to turn real-time status JSON into a DoorStatusResPayload.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;

public class DoorContactSensor extends DeviceBase {

    public DoorContactSensor(String dev_id, int pdt_id) {
        super(dev_id, pdt_id, CategoryType.SensorDoorContact);
    }

    /**
     * A null status string gives null; malformed JSON makes Gson throw, because nothing here
     * catches the exception.
     */
    @Override
    public JsonResult transformRealTimeStatus(String realTimeStatus) {
        if (realTimeStatus != null) {
            return new Gson().fromJson(realTimeStatus,
                    DoorStatusResPayload.class);
        }
        return null;
    }
}
