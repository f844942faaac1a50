/*
 * Resolves a device by id from the shared device registry and forwards that device's connection,
 * realtime-status and packet events to an attached presenter. When the id is unknown, the
 * constructor substitutes a placeholder device and marks the model invalid, so device stays
 * non-null until teardown. registerListeners subscribes this model to the registry's three event
 * streams. unregisterListeners removes those subscriptions and nulls both device and presenter,
 * after which every callback returns early and every status getter returns false. Each incoming
 * event is filtered by device id before it reaches the presenter.
 */
package com.cydalin.ui.device.detail.base;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;

import java.util.List;

public abstract class BaseDetailModel<P extends DetailPresenter> implements DetailModel<P>, DeviceEvents.StateListener, DeviceEvents.PacketListener, DeviceEvents.StatusListener {
    protected DeviceBase device;
    /**
     * Starts true and is cleared only by the constructor when the lookup misses; nothing sets it
     * back.
     */
    private boolean deviceValid = true;

    protected P presenter;

    public BaseDetailModel(String deviceId) {
        this.device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            Logs.error("BaseDevDetailModel", "dev is null");
            deviceValid = false;
            // A placeholder with an empty id keeps device non-null, so the status getters and id
            // comparisons below still work; deviceValid already records the miss.
            this.device = new UnknownDevice("", 0);
        }
    }

    @Override
    public boolean isDeviceValid() {
        return deviceValid;
    }

    @Override
    public void attachPresenter(P presenter) {
        this.presenter = presenter;
    }


    @Override
    public void registerListeners() {
        // Listeners are added only when a presenter is attached and reports sleeping; otherwise
        // the method returns without subscribing. When the device has no cached realtime status, a
        // query is sent first with a null callback.
        if (presenter != null && presenter.isSleeping() && device != null) {
            if (TextUtils.isEmpty(device.getRealTimeStatus())) {
                device.queryRealTimeStatus(null);
            }
        } else {
            return;
        }

        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);

    }

    @Override
    public boolean isRemoteConnected() {
        return device != null && device.isRemoteConnected();
    }

    @Override
    public boolean isOnline() {
        return device != null && (device.isLocalConnected() || device.isRemoteConnected());
    }

    @Override
    public boolean isSleeping() {
        return device != null && device.isSleep();
    }

    @Override
    public boolean isBleConnected() {
        return device != null && device.isBLEConnected();
    }

    @Override
    public void unregisterListeners() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);

        // Nulling device and presenter here makes every later event callback and status getter
        // bail out, so events that arrive after teardown are dropped.
        device = null;
        presenter = null;
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String ip, List<String> realTimeStatus) {
        if (device == null) {
            return;
        }

        // Events for every device arrive here, and only those whose monitor device id matches this
        // model's id are passed on. The presenter is told only when an ip is present and the
        // status list is non-empty.
        if (monitor.device.id.equals(device.id)) {
            if (!TextUtils.isEmpty(ip) && CollectionUtils.isNotEmpty(realTimeStatus) && presenter != null) {
                presenter.onStatusChanged();
            }
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor devMonitor, DeviceConnectState oldState, String ip, Querying.QueryResultType queryResult) {
        if (device == null) {
            return;
        }
        // Connection changes of other devices are ignored, and the previous state is what gets
        // handed to the presenter.
        if (devMonitor.device.id.equals(device.id)) {
            if (presenter != null) {
                presenter.onConnectStateChanged(oldState);
            }
        }
    }

    @Override
    public void onPacket(CoapMessage packet) {
        if (device == null) {
            return;
        }
        // Packets with an empty devId are dropped before the id comparison.
        if (!TextUtils.isEmpty(packet.devId) && packet.devId.equals(device.id)) {
            if (presenter != null) {
                presenter.onPacket(packet);
            }
        }
    }
}
