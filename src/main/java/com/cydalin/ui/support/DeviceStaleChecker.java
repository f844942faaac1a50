/*
 * Reports a device as stale when its last update is more than 300000 ms old and its DeviceCenter
 * entry is an MdbDevice that has an empty feature and has not synced its state; every other case
 * is not stale.
 */
package com.cydalin.ui.support;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;

public class DeviceStaleChecker {
  public static boolean isDeviceStale(String devId, long devUpdateTime) {
    // older than five minutes
    if (System.currentTimeMillis() - devUpdateTime > 300000L) {
      DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
      if (device instanceof MdbDevice) {
        MdbDevice mdbDevice = (MdbDevice) device;
        if (mdbDevice.hasEmptyFeature() && !mdbDevice.isStateSynced()) {
          return true;
        }
      }
    }
    return false;
  }
}
