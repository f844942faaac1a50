/*
 * Adds a heartbeat cycle to DeviceMonitor. sendHeartbeat asks the device to heartbeat when
 * canHeartbeat allows and stamps the send. On the callback it clears that stamp, records the
 * success time and reports success or error to the listener. Heartbeat frequency follows whether a
 * local channel is reachable and what the LocalWifi state is, while query errors are counted and
 * classified. These timers are separate from the base class's pendingSince and lastSendTime.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.command.dispatch.SequenceCounter;
import com.cydalin.spotmau.coredev.devmgr.Frequency;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;

import java.util.concurrent.atomic.AtomicLong;

public abstract class HeartbeatMonitor extends DeviceMonitor {

    protected static SequenceCounter commandClient = SequenceCounter.create16();

    private final AtomicLong heartbeatSentAt = new AtomicLong(-1);
    private final AtomicLong lastRequestTime = new AtomicLong(-1);
    private Frequency heartbeatFrequency = Frequency.XLow;
    private boolean local;
    private int errorCount;
    private QueryResultType queryResult = QueryResultType.Success;

    public HeartbeatMonitor(DeviceEvents listener, DeviceBase device) {
        super(listener, device);
    }

    @Override
    public void sendHeartbeat() {
        if (!canHeartbeat()) {
            return;
        }
        // The send is stamped before the call, so another sendHeartbeat before the callback
        // returns is refused by canHeartbeat.
        heartbeatSentAt.set(SystemClock.elapsedRealtime());
        device.heartbeat(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int resultCode, String message) {
                // 在这里处理心跳成功失败的问题.
                heartbeatSentAt.set(-1);
                // Only code 200 refreshes lastRequestTime. A failure keeps the previous success
                // time, so the next attempt is timed from the last success.
                if (200 == resultCode) {
                    markHeartbeat();
                    listener.onHeartbeatSuccess(device.id);
                } else {
                    listener.onHeartbeatError(device.id, resultCode, true);
                }
            }
        });
    }

    @Override
    public boolean matchesFrequency(Frequency f) {
        return heartbeatFrequency.equals(f);
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * The frequency is recomputed only here, so call this after setLocal or checkLocalChannel
     * changes local. Not local gives Silence.
     */
    @Override
    public void updateFrequency() {
        Frequency last = heartbeatFrequency;
        if (!local) {
            heartbeatFrequency = Frequency.Silence;
        } else if(device.getDeviceConnectState(AdapterType.LocalWifi) == DeviceConnectState.Waiting){
            heartbeatFrequency = Frequency.Medium;
        } else {
            heartbeatFrequency = Frequency.XLow;
        }
        Logs.info("MonitorCt", device.id + " hb change from " + last + " to " + heartbeatFrequency);
    }

    public boolean checkLocalChannel() {
        return setLocal(DevicesHelper.isSameNetwork(device.getLocalChannel()));
    }

    public boolean setLocal(boolean enabled) {
        // local stores what DevicesHelper reports as reachable, not the flag passed in, and the
        // method returns true only when that result changes.
        boolean canLocal = DevicesHelper.isLocalReachableWith(device, enabled);
        if (canLocal == local)
            return false;

        local = canLocal;
        Logs.debug("MonitorCt", "change isLocal enable#" + device.id + "-" + local);
        return true;
    }

    @Override
    public boolean canHeartbeat() {
        // Unlike the base shouldHeartbeat, a BLE connection does not block heartbeats here.
        if (!device.isRemoteConnected())
            return false;
        // 正在发送心跳,不能发新心跳
        if (heartbeatSentAt.get() > 0)
            return false;

        long lastRequest = lastRequestTime.get();
        // A heartbeat is due when none has succeeded yet, or when XLow's value less 8000 ms has
        // passed since the last success.
        return lastRequest < 0 || SystemClock.elapsedRealtime() - lastRequest >= Frequency.XLow.getValue() - 8000;
    }

    @Override
    public void markHeartbeat() {
        lastRequestTime.set(SystemClock.elapsedRealtime());
    }

    @Override
    public void resetQuery() {
        // Clears both the count and the classification set by recordError.
        this.errorCount = 0;
        this.queryResult = QueryResultType.Success;
    }

    public Frequency getFrequency() {
        return heartbeatFrequency;
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public QueryResultType getQueryResult() {
        return queryResult;
    }

    @Override
    public void recordError(int errorCode) {
        errorCount++;
        // Codes 1000 through 2000 inclusive count as network errors, so 1500 gives ErrNetwork and
        // 404 gives ErrOthers. Only the latest code decides the type, while errorCount keeps
        // growing until resetQuery.
        if (errorCode >= 1000 && errorCode <= 2000) {
            queryResult = QueryResultType.ErrNetwork;
        } else {
            queryResult = QueryResultType.ErrOthers;
        }
    }
}
