/*
 * Presenter for the outlet screen, sitting between OutletFragment and a DeviceOutletPresenter
 * model built through createModel. It turns connection changes into socket and night-light states
 * read from the model, turns the night-light capability into setPowerOn, and passes user toggles
 * down to the model. It fetches the view again on each call and stops when none is attached.
 */
package com.cydalin.ui.device.detail.outlet;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.device.detail.base.BasePresenter;
import com.cydalin.ui.device.detail.base.DetailModel;

public class OutletPresenter extends BasePresenter<OutletContract.OutletView> implements OutletContract.Presenter {
    private OutletContract.OutletView view;

    public OutletPresenter(String dev) {
        super(dev);
    }

    @Override
    protected DetailModel createModel(String dev) {
        return createOutletDevicePresenter(dev);
    }

    /**
     * Overridable hook that createModel uses to build the model.
     */
    protected OutletContract.DevicePresenter createOutletDevicePresenter(String dev) {
        return new DeviceOutletPresenter(dev);
    }

    /**
     * Repaints from the model's cached status by reusing the connected branch, without checking
     * the real connection.
     */
    @Override
    public void refreshState() {
        onConnectStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        view = getView();
        if (view == null) return;
        // Connected reads both states from the model. Any other state sends null, which the view
        // draws as offline.
        if (state == DeviceConnectState.Connected) {

            view.setSocketState(Boolean.valueOf(((OutletContract.DevicePresenter) model).isChannelOn()));
            view.setNightLightState(Boolean.valueOf(((OutletContract.DevicePresenter) model).isNightLightOn()));

        } else {
            view.setSocketState((Boolean) null);
            view.setNightLightState((Boolean) null);
        }
    }

    @Override
    public void togglePower(boolean open) {
        ((OutletContract.DevicePresenter) model).toggleSwitch(open);
    }

    @Override
    public void toggleChannel(boolean open) {
        ((OutletContract.DevicePresenter) model).switchChannel(open);
    }

    @Override
    public void onEvent(CoapMessage cmd) {

    }

    @Override
    public boolean isRealtimeEnabled() {
        return false;
    }

    @Override
    public void onDeviceUpdated() {
        view = getView();
        if (view == null) return;
        // 更新能力
        view.setPowerOn(((OutletContract.DevicePresenter) model).hasNightLight());
    }

    @Override
    public void showMessage(String msg) {
        view = getView();
        if (view == null) return;
        view.showError(msg);
    }
}
