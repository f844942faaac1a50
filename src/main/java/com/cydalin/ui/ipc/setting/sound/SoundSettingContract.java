/*
 * Pairs the presenter and view interfaces for the camera sound settings screen. The view forwards
 * volume changes and alarm-sound clicks to the presenter, and the presenter draws volume and alarm
 * type back through the show methods, along with offline, permission and busy messages.
 */
package com.cydalin.ui.ipc.setting.sound;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ipc.setting.IpcSettingView;

public class SoundSettingContract {
    public interface SoundPresenter extends MvpContract.ViewHoldingPresenter<SoundView> {
        void setVolume(int level);

        void openAlarmSelect();

        void refreshAll();
    }

    public interface SoundView extends IpcSettingView<SoundPresenter> {
        void showNoPermission();

        void showOffline();

        void showDeviceClosed();

        void showVolume(int value, boolean isShowSyn, boolean isClickable, boolean isVisible);

        void showAlarmType(int value, boolean isArrow, boolean isClickable, boolean isVisible);

        void openAlarmSoundSelect(DeviceBase device);

        void showSetResult(boolean result);
    }
}
