/*
 * Callbacks for a lock's connection state, for its status payload together with a string list, and
 * for changes to the device-id list.
 */
package com.cydalin.ui.doorlock.interfaces;

import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;

import java.util.List;

public interface DoorLockStateListener {
    void onConnectStateChanged(DeviceConnectState state);
    void onDeviceStatusChanged(LockStatusResPayload lockStatusResPayload,List<String>list);
    void onDeviceListChanged(List<String> deviceIds);
}
