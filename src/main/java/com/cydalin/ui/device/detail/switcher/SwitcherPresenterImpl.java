/*
 * Sits between the switch detail view and SwitcherModelImpl. It forwards the view's change
 * commands to the model and turns the model's callbacks into show calls. Each view-facing method
 * re-reads getView() into the view field and returns if it is null, so callbacks arriving with no
 * view attached are dropped. The model is held as a DetailModel and cast to SwitcherModel on each
 * use; this holds for the SwitcherModelImpl that createModel returns.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.device.detail.base.BaseDetailPresenter;
import com.cydalin.ui.device.detail.base.DetailModel;

public class SwitcherPresenterImpl extends BaseDetailPresenter<DetailModel, SwitcherContract.SwitcherView> implements SwitcherContract.SwitcherPresenter {
    private SwitcherContract.SwitcherView view;

    protected DetailModel buildModel(String deviceId) {
        return createModel(deviceId);
    }

    public SwitcherPresenterImpl(String deviceId) {
        super(deviceId);
    }

    protected SwitcherContract.SwitcherModel createModel(String deviceId) {
        return new SwitcherModelImpl(deviceId);
    }

    @Override
    public void refreshState() {
        // Reuses the connected path, so the view is redrawn from the model's current status. It is
        // called after errors and for status updates with no keys.
        onConnectStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        view = getView();
        if (view == null) {
            return;
        }
        // When disconnected, every channel and the light get null, which the fragment shows as
        // offline. The loop still needs the model's channel count.
        if (state == DeviceConnectState.Disconnected) {
            for (int i = 0; i < ((SwitcherContract.SwitcherModel) model).getChannelCount(); i++) {
                view.showChannelState(i, null);
            }
            view.showLightState(null);
        } else {
            // For 2 channels: showChannelState(0, isChannelOn(0)), then showChannelState(1,
            // isChannelOn(1)), then the light state.
            for (int i = 0; i < ((SwitcherContract.SwitcherModel) model).getChannelCount(); i++) {
                view.showChannelState(i, ((SwitcherContract.SwitcherModel) model).isChannelOn(i));
            }
            view.showLightState(((SwitcherContract.SwitcherModel) model).isLightOn());
        }
    }

    @Override
    public boolean isSleeping() {
        return false;
    }

    @Override
    public void onPacket(CoapMessage m) {

    }

    @Override
    public void updateChannelState(int index, boolean channelOn) {
        view = getView();
        if (view == null) {
            return;
        }
        view.showChannelState(index, channelOn);
    }

    @Override
    public void updateLightState(boolean lightOn) {
        view = getView();
        if (view == null) {
            return;
        }
        view.showLightState(lightOn);
    }

    @Override
    public void refreshChannels() {
        view = getView();
        if (view == null) {
            return;
        }
        // Sends the night-light flag and channel count so the view can rebuild its grid and
        // controls.
        view.showChannelCount(((SwitcherContract.SwitcherModel) model).hasNightLight(), ((SwitcherContract.SwitcherModel) model).getChannelCount());
    }

    @Override
    public void refreshNames() {
        view = getView();
        if (view == null) {
            return;
        }
        for (int i = 0; i < ((SwitcherContract.SwitcherModel) model).getChannelCount(); i++) {
            view.showChannelName(i, ((SwitcherContract.SwitcherModel) model).getChannelName(i));
        }
    }

    @Override
    public void updateName(String name) {
        view = getView();
        if (view == null) {
            return;
        }
        // The model passes its error and offline messages through here, so they appear through
        // showError.
        view.showError(name);
    }

    @Override
    public void changeLight(boolean lightOn) {
        ((SwitcherContract.SwitcherModel) model).setLightState(lightOn);
    }

    @Override
    public void changePower(boolean powerOn) {
        // 联动
        ((SwitcherContract.SwitcherModel) model).setPower(powerOn);
        ((SwitcherContract.SwitcherModel) model).setLightState(powerOn);
    }

    @Override
    public void changeChannelState(int index, boolean channelOn) {
        ((SwitcherContract.SwitcherModel) model).setChannelState(index, channelOn);
    }
}
