/*
 * Request body for the PATCH on lock_privilege: a device id plus the privilege entries to change.
 * DLockPrivilegeManager reads only the first entry's reply.
 */
package com.cydalin.spotmau.dev.lockprivilege.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;

/**
 * SmartDoor User Temp request
 */
public class DoorUserTempRequest extends JsonPayload {
    public String device_id;
    public ArrayList<DoorUserTemp> privileges;

    public DoorUserTempRequest() {
    }

    @Override
    public String toString() {
        return "SmartDoorUserTempReq{" +
                "device_id='" + device_id + '\'' +
                ", privileges=" + privileges +
                '}';
    }

    @Override
    public JsonResult newResPayload() {
        // Returns null, so no JsonResult type is paired with this payload; the reply is decoded
        // through the service's declared map type.
        return null;
    }
}
