/*
 * Bridges an outlet controller and the outlet detail presenter. It owns an OutletControllerImpl
 * that calls back into this object, caches the latest status, and forwards connection, error and
 * update events to the attached presenter. The controller is created in onStart and stopped in
 * onStop, so the query and command methods need onStart to have run first. Every callback returns
 * early while no presenter is attached, and user commands are sent only while the controller
 * reports the device online.
 */
package com.cydalin.ui.device.detail.outlet;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.outlet.OutletController;
import com.cydalin.spotmau.dev.outlet.OutletControllerImpl;
import com.cydalin.spotmau.dev.outlet.bean.ChannelStatus;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;
import com.cydalin.ui.device.detail.base.BaseModel;

import java.util.List;

public class DeviceOutletPresenter extends BaseModel<OutletContract.Presenter>
        implements OutletController, OutletContract.DevicePresenter {

    /**
     * Created anew on each onStart with this object as its callback target, and null before the
     * first onStart.
     */
    private OutletControllerImpl controller;
    /**
     * Latest status from onStatusUpdated. It stays null until one arrives, and while it is null
     * both state queries return false.
     */
    private OutletStatus deviceInfo;

    @Override
    public boolean hasNightLight() {
        return controller.getDevice().isHasNightLight();
    }

    @Override
    public boolean isChannelOn() {
        // Reads only the first channel, where only chstatus 1 counts as on. A null status or an
        // empty channel list also gives false.
        return deviceInfo != null && !CollectionUtils.isEmpty(deviceInfo.channels)
                && deviceInfo.getChannels().get(0).chstatus == 1;
    }

    @Override
    public boolean isNightLightOn() {
        return deviceInfo != null && deviceInfo.light_status != null && deviceInfo.light_status == 1;
    }

    public DeviceOutletPresenter(String deviceId) {
        super(deviceId);
    }

    @Override
    public void onStart() {
        super.onStart();

        controller = new OutletControllerImpl(this);
        controller.bindDevice(device.id);
        controller.start();

    }

    @Override
    public void onStop() {
        super.onStop();
        controller.stop();
    }

    @Override
    public void onDeviceUpdated(OutletDevice dev) {
        if (presenter == null) return;
        presenter.onDeviceUpdated();
    }

    @Override
    public void onDisconnected() {
        if (presenter == null) return;
        presenter.onConnectStateChanged(DeviceConnectState.Disconnected);
    }

    @Override
    public void onConnected() {
        if (presenter == null) return;
        presenter.onConnectStateChanged(DeviceConnectState.Connected);
    }

    @Override
    public void onError(int code) {
        if (presenter == null) return;
        // Code -2 shows the control-failure message and repaints from the cached status. Code -1
        // shows the offline message and marks the device disconnected. Any other code is ignored.
        switch (code) {
            case -2:
                presenter.showMessage(ResourceUtil.getString(R.string.switch_control_failure));
                presenter.refreshState();
                break;
            case -1:
                presenter.showMessage(ResourceUtil.getString(R.string.device_offline));
                presenter.onConnectStateChanged(DeviceConnectState.Disconnected);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusUpdated(OutletStatus status, List list) {
        // A null status is dropped without touching the cache, and so is any status that arrives
        // while no presenter is attached.
        if (status == null || presenter == null) return;
        deviceInfo = status;
        presenter.refreshState();
    }

    @Override
    public void onDeviceRemoved(OutletDevice dev) {

    }

    @Override
    public void toggleSwitch(boolean open) {
        // Sends a toggle rather than a target state, so the result depends on the device's current
        // night-light state.
        if (controller.isDeviceOnline()) controller.toggleNightLight();
    }

    @Override
    public void switchChannel(boolean open) {
        if (controller.isDeviceOnline()) {
            controller.toggleChannel("ch1");

            // The logged event label depends on whether channel ch1 reads 0 right after the toggle
            // call. The event carries count 1 and the device id.
            boolean channelOn = controller.getChannelStatus("ch1") == 0;
            UsageLogger.uploadBehaviorEvent(
                    "shebei-caokong", "shebei-caokong-cz",
                    channelOn ? "shebei-caokong-cz-sbytukai" : "shebei-caokong-cz-sbytuguan",
                    1, controller.getDevice().id);
        }
    }

}
