/*
 * Keeps one bound outlet's status in step with the device and turns toggle and set requests into
 * device commands, reporting results to an OutletController delegate. bindDevice looks the outlet
 * up in DeviceCenter; start then registers this object for real-time state, event, source and
 * connection callbacks and queries the current status, and stop removes those registrations. Every
 * status path (a listener, the query reply or a successful command reply) ends in updateStatus,
 * which caches the OutletStatus and forwards it only while the device is remotely connected.
 * Requests made while offline report error -1 and a disconnection, and a non-200 command reply
 * reports -2.
 */
package com.cydalin.spotmau.dev.outlet;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.DeviceListener;
import com.cydalin.spotmau.dev.outlet.bean.ChannelStatus;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 插座控制实现：状态来源于实时状态上报、设备事件通知与手动查询
 *
 */

public class OutletControllerImpl implements DeviceListener, IDeviceSourceOperation.DeviceAddListener, DeviceEvents.StateListener, DeviceEvents.PacketListener, DeviceEvents.StatusListener {

    public static final String TAG = "Outlet$" + OutletControllerImpl.class.getSimpleName();

    /**
     * Receives every notification and is never null-checked, so the constructor must be given a
     * real delegate.
     */
    private OutletController delegate;

    /**
     * Null until bindDevice finds an OutletDevice with the given id; queryStatus and
     * onStateChanged use it without a null check, so bindDevice must succeed before start.
     */
    private OutletDevice device;

    /**
     * The last OutletStatus received; updateStatus replaces it as a whole, while successful
     * command replies edit channel or night-light values inside it in place.
     */
    private OutletStatus status;

    public OutletControllerImpl(OutletController delegate) {
        this.delegate = delegate;
    }

    /**
     * 切换指定channel的开关状态
     *
     * @param channel
     */
    public void toggleChannel(String channel) {
        // Without a bound device there is nothing to toggle, so the request is dropped and the
        // delegate is not told.
        if (device == null) {
            return;
        }
        // An unknown state (-1, from a missing status or channel) is handled like off, so the
        // toggle turns it on; only 1 turns it off.
        int status = getChannelStatus(channel);
        if (1 == status) {
            setChannelStatus(channel, 0);
        } else {
            setChannelStatus(channel, 1);
        }
    }

    /**
     * 切换指定channel的状态，0则显示为关闭状态，1则显示为打开状态，如果返回成功，则status应该也会更新
     *
     * @param channel       开关的channel
     * @param channelStatus 0(OFF) 或 1(ON)
     */
    public void setChannelStatus(final String channel, final int channelStatus) {
        if (isDeviceOnline()) {
            Logs.debug(TAG, "start control channel:" + channel + ",channelStatus=" + channelStatus + ",devId=" + device.id);
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object data) {
                    onControlResult(status, (Boolean) data);
                }

                public void onControlResult(int status, Boolean result) {
                    Logs.debug(TAG, "control callback status:" + status + " ,channel:" + channel + ",channelStatus=" + channelStatus + ",devId=" + device.id);
                    // Only the status code decides the outcome, and 200 means the command
                    // succeeded.
                    if (200 == status) {
                        // The cached channel takes the requested value without waiting for a fresh
                        // report; if the channel is not in the cache, nothing is edited but the
                        // status is still pushed.
                        ChannelStatus target = findChannel(channel);
                        if (target != null) {
                            target.chstatus = channelStatus;
                        }
                        //不判断哪些值改变了，直接刷新界面
                        updateStatus(OutletControllerImpl.this.status, null);
                    } else {
                        // Any status other than 200 reaches the delegate as error -2.
                        onStatusChanged(-2);
                    }
                }
            };
            // Only 1 opens the channel; any other value closes it.
            if (1 == channelStatus) {
                device.openTheOutlet(new String[]{channel}, callback);
            } else {
                device.closeTheOutlet(new String[]{channel}, callback);
            }

        } else {
            // Not online: report error -1, then onStart, which tells the delegate it is
            // disconnected.
            onStatusChanged(-1);
            onStart();
        }

    }

    /**
     * 切换夜灯的状态
     */
    public void toggleNightLight() {
        // The night light counts as on only when a status exists and light_status is 1; a missing
        // status or a null light_status leads to turning it on.
        if (status != null && status.light_status != null && 1 == status.light_status) {
            setNightLight(0);
        } else {
            setNightLight(1);
        }
    }

    /**
     * 控制夜灯
     * 返回成功应该相应的更新status
     *
     * @param nightLightStatus 0(OFF) 或 1(ON)
     */
    public void setNightLight(final int nightLightStatus) {
        if (isDeviceOnline()) {
            Logs.debug(TAG, "start control night light nightLightStatus=" + nightLightStatus + ",devId=" + device.id);
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResultCallback(int status, Object data) {
                    onNightLightResult(status, (Boolean) data);
                }

                public void onNightLightResult(int status, Boolean result) {
                    Logs.debug(TAG, "control night light callback status:" + status + ",nightLightStatus=" + nightLightStatus + ",devId=" + device.id);
                    if (200 == status) {
                        // With no cached status the new light value is not stored, yet
                        // updateStatus still runs and can pass a null status to the delegate.
                        if (OutletControllerImpl.this.status != null) {
                            OutletControllerImpl.this.status.light_status = nightLightStatus;
                        }
                        //不判断哪些值改变了，直接刷新界面
                        updateStatus(OutletControllerImpl.this.status, null);
                    } else {
                        onStatusChanged(-2);
                    }
                }
            };
            if (1 == nightLightStatus) {
                device.openTheOutletLigth(callback);
            } else {
                device.closeTheOutletLigth(callback);
            }

        } else {
            onStatusChanged(-1);
            onStart();
        }
    }

    /**
     * 根据channel返回开关状态
     */
    public int getChannelStatus(String channel) {
        // -1 means unknown: no cached status, an empty channel list, or no matching channel.
        int defaultStatus = -1;
        if (status == null
                || status.channels == null
                || status.channels.isEmpty()) {
            return defaultStatus;
        }
        ChannelStatus channelStatus = findChannel(channel);
        if (channelStatus != null) {
            return channelStatus.chstatus;
        }
        return defaultStatus;
    }

    /**
     * Linear search over the cached channels that returns the first whose ch equals the argument,
     * or null when none match or nothing is cached.
     */
    private ChannelStatus findChannel(String channel) {
        if (status == null
                || status.channels == null
                || status.channels.isEmpty()) {
            return null;
        }
        ChannelStatus target = null;
        ArrayList<ChannelStatus> channels = status.channels;
        if (channels == null) {
            return target;
        }
        for (ChannelStatus channelStatus : channels) {
            if (channelStatus.ch.equals(channel)) {
                target = channelStatus;
                break;
            }
        }
        return target;
    }

    /**
     * Passes the device to the delegate as updated; the cast requires it to be an OutletDevice.
     */
    @Override
    public void onDeviceAttached(DeviceBase device) {
        onDeviceAdded((OutletDevice) device);
    }

    /**
     * Passes the device to the delegate as removed, with the same OutletDevice cast.
     */
    @Override
    public void onDeviceDetached(DeviceBase device) {
        onDeviceRemoved((OutletDevice) device);
    }

    /**
     * Status replies arriving through this listener must be OutletStatus; changedKey is passed on
     * as the list of changed keys.
     */
    @Override
    public void onResponse(JsonResult status, List changedKey) {
        updateStatus((OutletStatus) status, changedKey);
    }

    /**
     * Must run before start: it stores the looked-up device (possibly null), tells the delegate
     * about it, and reports a disconnection if the device is not remotely connected.
     */
    public void bindDevice(String devId) {
        device = findOutletDevice(devId);
        onDeviceAdded(device);
        if (!isDeviceOnline()) {
            onStart();
        }
    }

    // 查询实时状态
    private void queryStatus() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                onStatusResult(status, (JsonResult) data);
            }

            public void onStatusResult(int status, JsonResult payload) {
                Logs.debug(TAG, "query status callback status:" + status + ",data:" + payload);
                // Failed replies, or replies whose payload is not an OutletStatus, are dropped
                // without telling the delegate.
                if (200 == status && payload != null && payload instanceof OutletStatus) {
                    updateStatus((OutletStatus) payload, null);
                }
            }
        };
        // With no cached status yet the Now variant is used; once a status exists the plain query
        // is used.
        if (this.status != null) {
            Logs.debug(TAG, "start query status");
            device.queryRealTimeStatusPayload(callback);
        } else {
            Logs.debug(TAG, "start query status now");
            device.queryRealTimeStatusPayloadNow(callback);
        }
    }

    private OutletDevice findOutletDevice(String id) {
        // An empty id, or a device that is missing or not an OutletDevice, yields null.
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        DeviceBase device = DeviceCenter.getInstance().getDevice(id);
        if (device instanceof OutletDevice) {
            return ((OutletDevice) device);
        }

        return null;
    }

    public OutletDevice getDevice() {
        return device;
    }

    public boolean isDeviceOnline() {
        // Online means a bound device whose isRemoteConnected returns true; a null device counts
        // as offline.
        if (device != null && device.isRemoteConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Registers with four DeviceCenter listener lists, and unregisterListeners removes the same
     * four, so start and stop should be called in pairs.
     */
    private void registerListeners() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
        DeviceCenter.getInstance().addSourceListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        DeviceCenter.getInstance().removeSourceListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
    }

    /**
     * Reports the device to the delegate as updated, even when bindDevice found none and device is
     * null.
     */
    public void onDeviceAdded(OutletDevice device) {
        delegate.onDeviceUpdated(device);
    }

    public void updateStatus(OutletStatus status, List<String> changes) {
        // The status is cached even while offline, so it is still there when onStateChanged
        // re-sends it after a reconnect; only the delegate call needs the device online.
        this.status = status;

        if (isDeviceOnline()) {
            delegate.onStatusUpdated(status, changes);
        }
    }

    public void onDeviceRemoved(OutletDevice device) {
        delegate.onDeviceRemoved(device);
    }

    /**
     * This class passes -1 (offline) or -2 (command failed), and any code is forwarded unchanged.
     */
    @Override
    public void onStatusChanged(int status) {
        delegate.onError(status);
    }

    /**
     * Mapped to the delegate's onDisconnected; the class calls it whenever it finds the device
     * offline.
     */
    @Override
    public void onStart() {
        delegate.onDisconnected();
    }

    /**
     * Mapped to the delegate's onConnected.
     */
    @Override
    public void onStop() {
        delegate.onConnected();
    }

    @Override
    public void onPacket(CoapMessage notification) {

        // Events are ignored until a device is bound, and only those whose devId matches the bound
        // device's id are handled.
        if (device == null) {
            return;
        }

        if (device.id == null || !device.id.equals(notification.devId)) {
            return;
        }

        Logs.debug(TAG, "on device event notified notification:" + notification);
        // A matching event while offline reports a disconnection instead of updating the status;
        // payloads that are not OutletStatus are ignored.
        if (isDeviceOnline()) {
            if (notification.payload != null && notification.payload instanceof OutletStatus) {
                updateStatus((OutletStatus) notification.payload, null);
            }
        } else {
            onStart();
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor deviceMonitor, String jsState, List<String> changedKeys) {
        // Real-time updates need a monitor with a device and a bound device, and must match the
        // bound id.
        if (deviceMonitor == null
                || deviceMonitor.device == null
                || device == null
                ) {
            Logs.debug(TAG, "on real time state updated error return!!!");
            return;
        }

        if (device.id == null || !device.id.equals(deviceMonitor.device.id)) {
            return;
        }

        Logs.debug(TAG, "on real time state updated jsState:" + jsState + ",changedKeys:" + changedKeys);

        // Online: a non-empty JSON state is converted by the device into an OutletStatus and
        // cached along with its changed keys. Offline: a disconnection is reported.
        if (isDeviceOnline()) {
            if (!TextUtils.isEmpty(jsState)) {
                updateStatus((OutletStatus) device.transformRealTimeStatus(jsState), changedKeys);
            }
        } else {
            onStart();
        }

    }

    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor, DeviceConnectState connState, String jsState, Querying.QueryResultType resultType) {

        // Only connection changes for the bound device matter. Disconnected tells the delegate it
        // is disconnected; any other state tells it connected and re-sends the cached status,
        // which reaches the delegate only if isDeviceOnline also returns true.
        if (deviceMonitor.device.id.equals(device.id)) {
            Logs.debug(TAG, "on connect changed state:" + connState + ",jsState:" + jsState);
            if (DeviceConnectState.Disconnected == connState) {
                onStart();
            } else {
                onStop();
                updateStatus(status, null);
            }
        }

    }

    @Override
    public void onDeviceAdded(DeviceBase device) {
        // When the source reports a device equal to the bound one, the delegate is told that the
        // bound device was removed.
        if (device != null && device.equals(this.device)) {
            Logs.debug(TAG, "on device changed devId:" + device.id);
            onDeviceRemoved(this.device);
        }
    }

    /**
     * Listeners are registered before the query is sent, so events and replies that arrive
     * afterwards are received; queryStatus needs a bound device.
     */
    public void start() {
        registerListeners();
        onDeviceAdded(getDevice());
        queryStatus();
    }

    /**
     * Only unregisters; the cached device and status are kept, so start can be called again later.
     */
    public void stop() {
        unregisterListeners();
    }
}
