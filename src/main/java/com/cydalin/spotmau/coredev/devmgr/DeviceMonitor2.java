/*
 * Keeps one device's status current on top of HeartbeatMonitor. requestAdapter subscribes to
 * change notifications over local Wi-Fi or the cloud, updateDevices drops that subscription, and
 * cancelQuery runs a one-off real-time status query. Results go to the DeviceEvents listener held
 * by the base class. Each query calls suspend once started, and its callback calls resume. Each
 * subscribe stamps pendingSince, and its callback resets it to -1.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.HeartbeatMonitor;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;

import java.util.Arrays;
import java.util.List;

public class DeviceMonitor2 extends HeartbeatMonitor {

    public DeviceMonitor2(DeviceEvents listener, DeviceBase device) {
        super(listener, device);
    }

    @Override
    public void cancelQuery() {
        // The channel is chosen in this order: local first, then Bluetooth, and the cloud whenever
        // neither of the others reports connected.
        if(!isReady())
            return;
        if(device.isLocalConnected()) {
            queryLocalStatus();
            suspend();
        }else if(device.isBLEConnected()) {
            queryBluetoothStatus();
            suspend();
        }else {
            queryCloudStatus();
            suspend();
        }
    }

    @Override
    public boolean requestAdapter(AdapterType adapterType) {
        // Returns true on every path, whether or not a subscription was made; when shouldHeartbeat
        // is false nothing is subscribed.
        if(!shouldHeartbeat()) {
            return true;
        }
        adapterType = resolveAdapter(adapterType);
        switch (adapterType) {
            case LocalWifi:
                if(device.isLocalConnected()) {
                    // The tag or token gets a fresh value with a loc- or cl- prefix, e.g. loc-7.
                    // updateDevices later unsubscribes with that same stored value, so it must not
                    // be overwritten in between.
                    tag = "loc-"+commandClient.next();
                    subscribe(tag, true);
                    return true;
                } break;
            case Remote:
                if(device.isRemoteConnected()) {
                    token = "cl-"+commandClient.next();
                    subscribe(token, false);
                    return true;
                } break;
        }
        return true;
    }

    @Override
    public void updateDevices(List<DeviceBase> devices, AdapterType adapterType) {
        // Only the subscription for the resolved adapter is dropped, using the tag or token last
        // set in requestAdapter. The devices list is not read.
        adapterType = resolveAdapter(adapterType);
        switch (adapterType) {
            case LocalWifi:
                //取消之前的订阅.
                unsubscribe(tag);
                break;
            case Remote:
                unsubscribeCloud(token);
                break;
        }
    }

    /**
     * A query succeeds only with code 200 and a non-null string, reported as one-item lists of
     * device ID and status. Any other result goes to onQueryError, and resume runs first in both
     * cases.
     */
    private void queryLocalStatus() {
        Logs.debug("MonitorCt", "mc query loc=="+this);
        device.queryLocalRealTimeStatus(new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object ext) {
                handleResult(error, (String) ext);
            }

            public void handleResult(int i, String s) {
                resume();
                if (200 == i && s != null)
                    listener.onQueryResult(Arrays.asList(device.id), Arrays.asList(s), true);
                else listener.onQueryError(Arrays.asList(device.id), i, true);
            }
        });
    }

    //设备状态查询
    private void queryCloudStatus() {
        Logs.debug("MonitorCt", "mc query cloud=="+this);
        device.queryRemoteRealTimeStatus(new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object ext) {
                handleResult(error, (String) ext);
            }

            public void handleResult(int error, String ext) {
                resume();
                if(200 == error && ext != null)
                    listener.onQueryResult(Arrays.asList(device.id), Arrays.asList(ext), false);
                else listener.onQueryError(Arrays.asList(device.id), error, false);
            }
        });
    }

    private void queryBluetoothStatus() {
        Logs.debug("MonitorCt", "mc query bluetooth=="+this);
        device.queryBluetoothRealTimeStatus(new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object ext) {
                handleResult(error, (String) ext);
            }

            public void handleResult(int error, String ext) {
                resume();
                // Bluetooth results carry the local flag false, the same as cloud results.
                if(200 == error && ext != null)
                    listener.onQueryResult(Arrays.asList(device.id), Arrays.asList(ext), false);
                else listener.onQueryError(Arrays.asList(device.id), error, false);
            }
        });
    }

    //订阅设备变化
    private void subscribe(final String token, final boolean local) {
        // When DevicesHelper reports the device unreachable, a local subscribe is skipped entirely
        // and pendingSince is left as it was.
        if(local && !DevicesHelper.isLocalReachable(device))
            return;
        Logs.debug("MonitorCt","====subscribe(loc:"+local+"):"+(local?tag:this.token)+"-"+this);
        ResultCallback subscribeListener = new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object ext) {
                handleResult(error, (String) ext);
            }

            public void handleResult(int error, String ext) {
                // Reset to -1 on any outcome. On success the listener only learns that status
                // changed, not the new values.
                pendingSince.set(-1);
                if(200 == error) {
                    listener.onStatusChanged(Arrays.asList(device.id), local);
                } else {
                    listener.onSubscribeError(Arrays.asList(device.id), error, local);
                }
            }
        };
        // Local and remote subscribes differ in the device method called and in the flag byte,
        // 0x01 versus 0x02.
        if(local)
            device.subscribe(token, (short) 300, CoapProxy.getInstance().getPort(), NetworkUtil.getLocalIp(), (byte) 0x01, subscribeListener);
        else
            device.subcribeRemote(token, (short) 300, CoapProxy.getInstance().getPort(), NetworkUtil.getLocalIp(), (byte) 0x02, subscribeListener);
        // Set after the request is sent. elapsedRealtime is monotonic, so the pending age stays
        // correct across wall-clock changes.
        pendingSince.set(SystemClock.elapsedRealtime());
    }

    private void unsubscribe(String token) {
        Logs.debug("MonitorCt", "====unsubscribe loc=="+this);
        device.unsubscribe(token, new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object ext) {
                handleResult(error, (String) ext);
            }

            public void handleResult(int error, String ext) {
                Logs.debug("MonitorCt", "====unsubscribe loc== "+error+"#"+this);
            }
        });
    }

    private void unsubscribeCloud(String token) {
        // Skipped when the device has no remote channel; the local unsubscribe has no such check,
        // and both only log the result.
        if(!device.hasChannel(AdapterType.Remote))
            return;
        Logs.debug("MonitorCt", "====unsubscribe cloud=="+this);
        device.unsubscribeRemote(token, new ResultCallback() {
            @Override
            public void onResultCallback(int error, Object ext) {
                handleResult(error, (String) ext);
            }

            public void handleResult(int error, String ext) {
                Logs.debug("MonitorCt", "====unsubscribe loc== "+error+"#"+this);
            }
        });
    }
}
