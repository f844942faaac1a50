/*
 * Reads the sound values and their sync state from the wrapped IPC device for
 * SoundSettingPresenter; connection, busy and group checks come from IpcSettingBase.
 */
package com.cydalin.ui.ipc.setting.sound;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

public class SoundSettingModel extends IpcSettingBase {
    public SoundSettingModel(BaseIPC ipc) {
        super(ipc);
    }

    public int getVolume() {
        return device.getKeyFrameInterval();
    }

    public int getAlarmType() {
        return device.getStorageLevel();
    }

    /**
     * Devices without shadow support always count as synced. Otherwise the result is true when the
     * remote is disconnected or "volume" reports synced, so only a connected remote with an
     * unsynced attribute gives false.
     */
    public boolean isVolumeSynced() {
        if (!device.isSupportDevShadow()) {
            return true;
        }
        // A disconnected remote is treated as synced
        return !(!device.isRemoteDisconnected() && !device.isAttrStateSyn("volume"));
    }

    /**
     * Same rule as isVolumeSynced, applied to "alarm_audio_type".
     */
    public boolean isAlarmTypeSynced() {
        if (!device.isSupportDevShadow()) {
            return true;
        }
        return !(!device.isRemoteDisconnected() && !device.isAttrStateSyn("alarm_audio_type"));
    }
}
