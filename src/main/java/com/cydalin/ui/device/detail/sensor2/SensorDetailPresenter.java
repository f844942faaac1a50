/*
 * Decides which of the three sensor states the view shows by reading the model each time. An
 * online device shows on or off according to isNormal, and an offline one shows idle. A resume or
 * a connection change reruns that check, a status change only rechecks isNormal, and a packet
 * switches the display to the model's isDetected flag. Before each update the view is fetched
 * again, and the update is skipped when no view is attached.
 */
package com.cydalin.ui.device.detail.sensor2;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.device.detail.base.BasePresenter;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorPresenter;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorStateModel;
import com.cydalin.ui.device.detail.sensor2.SensorContract.SensorView;

public class SensorDetailPresenter extends BasePresenter<SensorView> implements SensorPresenter {

    /**
     * Reassigned from getView at the start of each show method, so it is never read in a stale
     * state.
     */
    private SensorView view;

    public SensorDetailPresenter(String deviceId) {
        super(deviceId);
    }

    @Override
    protected SensorStateModelImpl createModel(String deviceId) {
        return new SensorStateModelImpl(deviceId);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isAttached()) {
            refreshView();
        }
    }

    private void refreshView() {
        view = getView();
        if (view == null) {
            return;
        }

        // model is cast to SensorStateModel here and below; createModel builds it as a
        // SensorStateModelImpl.
        if (((SensorStateModel) model).isOnline()) {
            showSwitchState();
        } else {
            view.showIdle();
        }
    }

    private void showSwitchState() {
        view = getView();
        if (view == null) {
            return;
        }

        if (((SensorStateModel) model).isNormal()) {
            view.showOn();
        } else {
            view.showOff();
        }
    }

    private void showDetectState() {
        view = getView();
        if (view == null) {
            return;
        }

        if (((SensorStateModel) model).isDetected()) {
            view.showOn();
        } else {
            view.showOff();
        }
    }

    /**
     * A status change skips the online check, so it can move an idle view to on or off.
     */
    @Override
    public void onStateChanged() {
        showSwitchState();
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        refreshView();
    }

    /**
     * SensorStateModelImpl calls this after setting detected from an infrared detect event, so the
     * view follows the latest value of that flag.
     */
    @Override
    public void onPacket(CoapMessage message) {
        showDetectState();
    }

    @Override
    public boolean isRealtimeEnabled() {
        return true;
    }
}
