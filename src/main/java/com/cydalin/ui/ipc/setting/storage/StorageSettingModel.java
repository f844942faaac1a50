/*
 * Supplies SD card capacities to StorageSettingPresenter, read from the wrapped IPC device through
 * getVolume for the total and getDefaultValue for the used amount.
 */
package com.cydalin.ui.ipc.setting.storage;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

public class StorageSettingModel extends IpcSettingBase {
    public StorageSettingModel(BaseIPC ipc) {
        super(ipc);
    }

    public int getTotalCapacity() {
        return device.getVolume();
    }

    public int getUsedCapacity() {
        return device.getDefaultValue();
    }
}
