package com.cydalin.ui.doorlock.setting.contract;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * Contract for the lock settings screen: View holds the callbacks the presenter drives, and
 * Presenter holds the actions the screen triggers.
 */
public interface SettingContract {

    interface View extends MvpView {

        void showSilenceState(String slience);

        void showLockType(String type);

        void onSettingSuccess();

        void onAutoLockFailed();

        void onMuteFailed();

        void onVolumeFailed();

        void onChildProtectFailed();

        void onLowPowerAlarmFailed();

        void onResetSuccess();

        void onResetFailed();

        void setAutoLockChecked(boolean enabled);

        void setDeadlockChecked(boolean enabled);

        void setMuteChecked(boolean enabled);

        void setAlarmChecked(boolean enabled);

        void setConfigChecked(boolean enabled);

        void setModeChecked(boolean enabled);

        void setVolumeChecked(boolean enabled);

        void setChildProtectChecked(boolean enabled);

        void setLowPowerAlarmChecked(boolean enabled);

        void setAutoLockEnabled(boolean enabled);

        void setMuteEnabled(boolean enabled);

        void setVolumeEnabled(boolean enabled);

        void setChildProtectEnabled(boolean enabled);

        void setLowPowerAlarmEnabled(boolean enabled);

        void onPasswordError();

        void onInfoLoaded();

        void onQueryFailed();

        /**
         * The error code arrives with the volume text so the view can tell a failed query from a
         * real value.
         */
        void showVolume(String vol, int err);
    }

    interface Presenter extends DoorlockPresenter<View> {

        void setAutoLock(boolean isOpen);

        void setAlarm(boolean isAlarmOpen, int what);

        void setOption(boolean isOpen, int what);

        void sendOperation(int what);

        void setConfig(boolean isConfig, int what);

        void setVolume(int data);

        void queryInfo();

        void queryDetail();

        void refreshStatus();

        /**
         * Sets the alarm and config flags together in one call instead of through setAlarm and
         * setConfig.
         */
        void setAlarmConfig(boolean isAlarmOpen, boolean isConfig);
    }
}
