package com.cydalin.ui.device.detail.base;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

/**
 * Receives device events forwarded by the model. isSleeping decides whether the model registers
 * its listeners at all.
 */
public interface DetailPresenter<V> extends MvpContract.ViewHoldingPresenter<V> {
    void attachView(V view);

    void detachView();

    /**
     * The view binding of MvpContract.ViewHoldingPresenter is the presenter's attachView/detachView.
     */
    @Override
    default void bindView(V view) {
        attachView(view);
    }

    @Override
    default void releaseView() {
        detachView();
    }

    /**
     * Redraws the view from the model's current state.
     */
    default void refreshState() {
    }

    /**
     * The device reported a new status.
     */
    default void onStateChanged() {
        refreshState();
    }

    void onPacket(CoapMessage packet);

    void onConnectStateChanged(DeviceConnectState state);

    boolean isDeviceValid();

    boolean isSleeping();

    /**
     * The device's realtime status changed.
     */
    default void onStatusChanged() {
        onStateChanged();
    }
}
