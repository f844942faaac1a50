/*
 * Doorbell variant of MdbDevice2: passes CategoryType.Doorbell to the superclass, then replaces
 * its device info with an empty DcsInfo.
 */
package com.cydalin.spotmau.dev.ipc.mdb;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.ipc.bean.DcsInfo;

public class DoorbellDevice extends MdbDevice2{
    public DoorbellDevice(String id, int modelId) {
        super(id, modelId, CategoryType.Doorbell);
        deviceInfo = new DcsInfo();
    }
}
