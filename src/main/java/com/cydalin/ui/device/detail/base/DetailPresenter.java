package com.cydalin.ui.device.detail.base;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

/**
 * Receives device events forwarded by the model. isSleeping decides whether the model registers
 * its listeners at all.
 */
public interface DetailPresenter<V> extends MvpContract.View2<V> {
    void onPacket(CoapMessage packet);

    void onConnectStateChanged(DeviceConnectState state);

    boolean isDeviceValid();

    boolean isSleeping();

    void onStatusChanged();
}
