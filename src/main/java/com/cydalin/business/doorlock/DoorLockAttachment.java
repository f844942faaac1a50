/*
 * Pairs an MDB device with a door lock by keeping the lock's id in the app settings, under the MDB
 * module, with the key "attach_lock_" plus the device id. Reading repairs a missing or stale entry
 * by saving the first door lock found, so a read can also write the settings.
 */
package com.cydalin.business.doorlock;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.util.List;

/**
 * Remembers which door lock is attached to a device, stored in the app settings
 * under the device's id. Falls back to the first known door lock.
 */
public class DoorLockAttachment {
    private MdbDevice device;

    public DoorLockAttachment(MdbDevice device) {
        this.device = device;
    }

    public DeviceBase getAttachedLock() {
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        // With no door locks registered this returns null and leaves any stored id untouched.
        if (devices.size() < 1) return null;

        String lockId = AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.MDB, "attach_lock_" + device.id);
        if (TextUtils.isEmpty(lockId)) {
            AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.MDB, "attach_lock_" + device.id, devices.get(0).id);
            return devices.get(0);
        } else {
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(lockId);
            // The stored id no longer matches a device known to the device center, so the pairing
            // moves to the first lock.
            if (deviceBase == null) {
                AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.MDB, "attach_lock_" + device.id, devices.get(0).id);
                return devices.get(0);
            }
            return deviceBase;
        }
    }

    public void setAttachedLock(DeviceBase doorLock) {
        // Overwrites any earlier pairing; doorLock must be non-null because its id is read
        // directly.
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.MDB, "attach_lock_" + device.id, doorLock.id);
    }
}
