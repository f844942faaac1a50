package com.cydalin.ui.device.detail.base;

/**
 * Per-device data source. Events reach the presenter only between registerListeners and
 * unregisterListeners.
 */
public interface DetailModel<P> {
    void attachPresenter(P presenter);

    boolean isDeviceValid();

    void registerListeners();

    boolean isRemoteConnected();

    /**
     * True while the device is reachable on the LAN or through the cloud.
     */
    boolean isOnline();

    boolean isSleeping();

    boolean isBleConnected();

    void unregisterListeners();
}
