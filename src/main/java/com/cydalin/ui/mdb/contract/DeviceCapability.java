package com.cydalin.ui.mdb.contract;

import com.cydalin.common.ResultCallback;

/**
 * The device state that the doorbell setting presenters (presenter2.BasePresenter) gate user
 * actions on: online, permission, power saving, voice box, and the realtime state load.
 */
public interface DeviceCapability {

    boolean isOnline();

    boolean hasPermission();

    boolean isPowerSavingOff();

    boolean hasFullPermission();

    boolean isVoiceBoxReady();

    /** True while the realtime state still has to be loaded from the device. */
    boolean isLoadRequired();

    void loadState(ResultCallback<String> callback);

    boolean isLoadFailed();

    void syncMembers(String deviceId, ResultCallback<Void> callback);

    boolean isSupported();

    boolean isInitialized();
}
