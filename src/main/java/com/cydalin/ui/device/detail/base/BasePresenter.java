package com.cydalin.ui.device.detail.base;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

/**
 * Presenter of a device detail page whose model follows the page's start and stop (BaseModel).
 * After start the page is drawn once ready (onReady) and again on every onResume; device packets
 * arrive in onEvent.
 */
public abstract class BasePresenter<V extends DetailView> extends BaseDetailPresenter<DetailModel, V> {

    public BasePresenter(String deviceId) {
        super(deviceId);
    }

    @Override
    public void start() {
        super.start();
        if (model != null && model.isDeviceValid()) {
            onReady();
            onResume();
        }
    }

    /**
     * Called once when the view and the model are both ready.
     */
    public void onReady() {
    }

    /**
     * Called when the page is shown; presenters redraw here.
     */
    public void onResume() {
    }

    public boolean isAttached() {
        return isViewAttached();
    }

    /**
     * Draws the page as the model's connection says.
     */
    @Override
    public void refreshState() {
        onConnectStateChanged(model != null && model.isOnline() ? DeviceConnectState.Connected : DeviceConnectState.Disconnected);
    }

    @Override
    public void onPacket(CoapMessage packet) {
        onEvent(packet);
    }

    /**
     * A packet the device sent on its own (an event).
     */
    public void onEvent(CoapMessage message) {
    }

    /**
     * True when the page wants the device's realtime status queried on start.
     */
    public boolean isRealtimeEnabled() {
        return false;
    }

    @Override
    public boolean isSleeping() {
        return model != null && model.isSleeping();
    }
}
