package com.cydalin.ui.doorlock.setting.contract;

import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.base.MvpView;

/**
 * Contract for the lock settings screen: View holds the callbacks the presenter drives, and
 * Presenter holds the actions the screen triggers.
 */
public interface SettingContract {

    interface View extends MvpView {

        /** The voice level text. */
        void showTitle(String title);

        /** The duress password state text. */
        void showText(String text);

        /** Rows are usable only while the lock is reachable. */
        void setItemsEnabled(boolean isEnabled);

        /** A true argument hides the row's "syncing" mark: the lock reports the value as synced. */
        void setThreadSyncVisible(boolean isEnabled);

        void setVoiceSyncVisible(boolean isEnabled);

        /** The lock's Wi-Fi name and its signal icon (0: none). */
        void showError(String text, int resId);

        void setNormalModeSelected(boolean isEnabled);

        void setAlwaysOpenChecked(boolean isEnabled);

        void setAlwaysOpenSyncVisible(boolean isEnabled);

        void setRemoteChecked(boolean isEnabled);

        void setVerifyChecked(boolean isEnabled);

        void setAlarmChecked(boolean isEnabled);

        void setRememberPwdChecked(boolean isOpen);

        /** The lock sleeps: shows the sleeping notice. */
        void showSleepingDialog();

        void showNormalModeDialog();

        /** Asks to set a duress password. */
        void onRefresh();

        /** Asks to confirm disabling the duress password. */
        void onError();

        /** The duress password menu. */
        void onShown();

        /** Asks to confirm turning on multiple validation. */
        void showDialog();

        /** Asks to confirm turning on always-open. */
        void showToast();

        /** Asks to confirm leaving normal mode. */
        void onSuccess();

        /** Asks to connect the lock over Bluetooth before its Wi-Fi is set. */
        void onClose();

        /** Opens the voice level page. */
        void onFinish();

        void setVoice2Checked(boolean isEnabled);

        void setVoice2SyncVisible(boolean isEnabled);

        /** Opens the lock's Wi-Fi page. */
        void onHidden();

        void setVerifySyncVisible(boolean isEnabled);

        void setAlarmSyncVisible(boolean isEnabled);
    }

    /**
     * The index arguments are the request codes the screen repeats after a user validation
     * (1003 always-open, 1004 remote, 1012 verify, 1016 duress, 1017 alarm).
     */
    interface Presenter extends DoorlockPresenter<View> {

        /** Always-open switch. */
        void setEnabledWithIndex(boolean isSelected, int index);

        /** Remote unlock switch. */
        void setMode(int index);

        /** Multiple validation switch. */
        void setIndexedState(boolean isSelected, int index);

        /** Lock-picked alarm switch. */
        void setIndex(int index);

        /** Voice row or switch. */
        void save();

        /** Duress password row. */
        void reset();

        /** Wi-Fi row (true) or its Bluetooth confirmation (false). */
        void setEnabled(boolean isSelected);

        /** Mode rows: (true, false) power saving, (false, true) normal, (false, false) confirmed. */
        void setFlags(boolean isSelected, boolean isFlag);

        /** Disabling the duress password: true asks, false sends. */
        void setIndexedFlag(boolean isSelected, int index);

        void refresh();

        /** Opens the user validation screen for the request code. */
        void sendCommand(int opCode);

        boolean supportsWifi();

        boolean supportsVerify();

        boolean supportsVoice();

        boolean supportsRemoteOpen();

        boolean supportsRemoteUnlock();

        boolean hidesRemote();

        boolean supportsAlarm();

        boolean usesVoiceSwitch();
    }
}
