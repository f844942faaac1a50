/*
 * Wraps a SwitchDevice handle for one device id. It reads channel count, names and on/off status
 * from the handle, sends commands only while the handle is connected, and turns the handle's
 * callbacks into presenter calls. Every getter and setter dereferences deviceHandle, so they need
 * registerListeners to have created it. Callbacks are dropped while no presenter is attached. A
 * status value of 1 means on.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.switcher.SwitchDevice;
import com.cydalin.spotmau.dev.switcher.SwitchDeviceInterface;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.ui.device.detail.base.BaseDetailModel;

import java.util.List;

public class SwitcherModelImpl extends BaseDetailModel<SwitcherContract.SwitcherPresenter> implements SwitchDeviceInterface, SwitcherContract.SwitcherModel {
    private SwitchDevice deviceHandle;

    SwitcherModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // The handle is bound to this model's device and attached here, then detached in
        // unregisterListeners. The getters below rely on registerListeners having run.
        deviceHandle = new SwitchDevice(this);
        deviceHandle.bindDevice(device.id);
        deviceHandle.attach();
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        deviceHandle.detach();
    }

    @Override
    public boolean hasNightLight() {
        return deviceHandle.getDevice().isHasNightLight();
    }

    @Override
    public int getChannelCount() {
        return deviceHandle.getDevice().getChannelNumber();
    }

    @Override
    public String getChannelName(int index) {
        return deviceHandle.getDevice().getChannelName(index);
    }

    @Override
    public boolean isChannelOn(int index) {
        // Before any status has arrived, the channel reads as off instead of failing.
        if (deviceHandle.getStatus() == null) {
            return false;
        }
        // index is 0-based and must lie within the status's channel list.
        return 1 == deviceHandle.getStatus().getChannels().get(index).status;
    }

    @Override
    public boolean isLightOn() {
        if (deviceHandle.getStatus() == null) {
            return false;
        }
        return 1 == deviceHandle.getStatus().light_status;
    }

    @Override
    public void setLightState(boolean lightOn) {
        // While disconnected, the command is dropped without any callback to the presenter.
        if (!deviceHandle.isConnected()) {
            return;
        }
        deviceHandle.setNightLight(lightOn ? 1 : 0);
    }

    @Override
    public void setPower(boolean powerOn) {
        if (!deviceHandle.isConnected()) {
            return;
        }
        if (powerOn) {
            deviceHandle.switchOnAll();
        } else {
            deviceHandle.switchOffAll();
        }
    }

    @Override
    public void setChannelState(int index, boolean channelOn) {
        if (!deviceHandle.isConnected()) {
            return;
        }
        // Channel keys are 1-based, so index 0 becomes "ch1" and index 2 becomes "ch3".
        deviceHandle.toggleChannel("ch" + (index + 1));
    }

    @Override
    public void onDeviceChanged(SwitcherDevice device) {
        if (presenter == null) {
            return;
        }
        // A device change makes the presenter re-send the channel count and night-light flag, not
        // the states.
        presenter.refreshChannels();
    }

    @Override
    public void onDeviceNameChanged(SwitcherDevice device) {
        if (presenter == null) {
            return;
        }
        presenter.refreshNames();
    }

    @Override
    public void onDisconnected() {
        if (presenter == null) {
            return;
        }

        presenter.onConnectStateChanged(DeviceConnectState.Disconnected);
    }

    @Override
    public void onConnected() {
        if (presenter == null) {
            return;
        }

        presenter.onConnectStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void onError(int errorCode) {
        if (presenter == null) {
            return;
        }

        // -1 is handled like a disconnect, with a message. -2 and -3 show their message and then
        // re-read the full state. Any other code is ignored.
        switch (errorCode) {
            case -1:
                // 设备不在线
                presenter.updateName(ResourceUtil.getString(R.string.device_offline));
                presenter.onConnectStateChanged(DeviceConnectState.Disconnected);
                break;
            case -2:
                // 设备控制指令异常
                presenter.updateName(ResourceUtil.getString(R.string.switch_control_failure));
                presenter.refreshState();
                break;
            case -3:
                presenter.updateName(ResourceUtil.getString(R.string.device_lose_error));
                presenter.refreshState();
                break;
        }
    }

    @Override
    public void onStatusChanged(SwitchStatus status, List<String> updateKeys) {
        if (presenter == null) {
            return;
        }

        // 更新界面
        if (CollectionUtils.isEmpty(updateKeys)) {
            // With no keys listed, the presenter rereads every channel and the light.
            presenter.refreshState();
        } else {
            // light_status  channel_status
            if (updateKeys.contains("light_status")) {
                presenter.updateLightState(isLightOn());
            }
            // Each channel's channel_status holds its status key. Only channels whose key is in
            // updateKeys are pushed: for updateKeys ["light_status"], only the light is updated.
            for (int i = 0; i < getChannelCount(); i++) {
                SwitchStatus.Channel status1 = deviceHandle.getStatus().getChannels().get(i);
                if (updateKeys.contains(status1.channel_status)) {
                    presenter.updateChannelState(i, 1 == status1.status);
                }
            }
        }
    }
}
