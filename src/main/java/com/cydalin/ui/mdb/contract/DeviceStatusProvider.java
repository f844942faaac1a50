package com.cydalin.ui.mdb.contract;

import com.cydalin.common.ResultCallback;

/**
 * The doorbell's state as presenter.BaseDevicePresenter reports it. It is the same role as
 * DeviceCapability under the names the presenter writes; the defaults below give the
 * DeviceCapability names their answers.
 */
public interface DeviceStatusProvider extends DeviceCapability {

    boolean isFamilyMember();

    boolean isAccessible();

    boolean canManageGroup();

    /** True when the device's power saving is off. */
    boolean isPlaybackAvailable();

    boolean isRemoteConnected();

    boolean canViewGroup();

    boolean isRealTimeStatusEmpty();

    boolean isDisconnected();

    boolean hasEmptyFeature();

    void queryRealTimeStatus(ResultCallback<String> callback);

    void verifyDevice(String devId, ResultCallback<Void> callback);

    @Override
    default boolean isOnline() {
        return isRemoteConnected();
    }

    @Override
    default boolean hasPermission() {
        return isAccessible();
    }

    @Override
    default boolean isPowerSavingOff() {
        return isPlaybackAvailable();
    }

    @Override
    default boolean hasFullPermission() {
        return canManageGroup();
    }

    @Override
    default boolean isVoiceBoxReady() {
        return isFamilyMember();
    }

    @Override
    default boolean isLoadRequired() {
        return isRealTimeStatusEmpty();
    }

    @Override
    default void loadState(ResultCallback<String> callback) {
        queryRealTimeStatus(callback);
    }

    @Override
    default boolean isLoadFailed() {
        return isDisconnected();
    }

    @Override
    default void syncMembers(String deviceId, ResultCallback<Void> callback) {
        verifyDevice(deviceId, callback);
    }

    @Override
    default boolean isSupported() {
        return hasEmptyFeature();
    }

    @Override
    default boolean isInitialized() {
        return canViewGroup();
    }
}
