/*
 * Tracks every device through a root list of monitors, some of them groups that hold child
 * monitors for devices behind a center device, and keeps each one queried, subscribed and
 * heartbeated in the background. Connection callbacks, query and subscription results and CoAP
 * packets arrive on the callback methods. Under one shared lock these callbacks change monitor
 * state, pick adapters and frequencies, and pass status, attribute, packet and response news to a
 * single listener. Timed work runs on a dedicated handler thread: three periodic tasks plus one
 * shared query runnable. The handler and the tasks exist only after start(), and most posting
 * paths skip their work while the handler is null.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.coap.parser.model.AttrV4;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.HeartbeatMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHolder;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.Link;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResPayload;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.exception.BaseRuntimeException;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppForegroundAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理所有设备，并完成后台持续查询及订阅、查询响应交由上层。
 */
public final class DeviceMonitor extends AppForegroundAdapter implements
        MonitorHolder.StateChangeListener, DeviceEvents, Link.ConnectListener {

    /**
     * Also serves as the prefix of the handler thread name and as the extra log tag that turns on
     * the periodic monitor dump.
     */
    private static final String TAG = "MonitorCt";

    /**
     * Static, so it is shared by every instance and counts threads across them. The first thread
     * created is named "MonitorCt0", the next "MonitorCt1".
     */
    private static int threadSeq = 0;
    /**
     * Guards the monitors list and the monitor state changed by callbacks. Runnables posted to the
     * handler take the same lock before they touch a monitor.
     */
    private final Object lock = new Object();
    /**
     * Volatile because discoverDevices sets it and the finder callbacks clear it, possibly on
     * other threads. While it is true, a second discovery is not started.
     */
    volatile boolean discovering;
    /**
     * Bound to the looper of the thread made in initHandlers. It stays null until start() runs.
     */
    private Handler handler;
    /**
     * One task per polling cadence. taskFor maps Low and XLow to their own task, Silence to none,
     * and every other frequency to mediumTask.
     */
    private PeriodicTask lowTask, mediumTask, xlowTask;
    /**
     * Holds root monitors only. Children of a GroupMonitor are not in this list and are reached
     * through the group, which is why findMonitor can search one level deeper.
     */
    private ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> monitors = new ArrayList<>();
    /**
     * Receives every notify* call. When it is null, those calls are dropped.
     */
    public DeviceEventListener listener;

    public void start() {
        // The handler must exist first, because registerTasks resets and fills the tasks that
        // initHandlers creates.
        initHandlers();
        synchronized (lock) {
            // Drops the roots left from an earlier start, so a restart begins with an empty list
            // that addMonitorables or addMonitor fill again.
            monitors.clear();
            registerTasks();
            ActivityTracker.getInstance().addListener(this);
        }
    }

    private void initHandlers() {
        // Idempotent: a second start keeps the existing thread, handler and tasks.
        if (handler != null) { // 已初始化
            return;
        }
        HandlerThread handlerThread = new HandlerThread(TAG
                + threadSeq++);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        mediumTask = new PeriodicTask(Frequency.Medium, handler);
        xlowTask = new PeriodicTask(Frequency.XLow, handler);
        lowTask = new PeriodicTask(Frequency.Low, handler);
        // The dump runs only when the log config carries this tag. It reposts itself every 30 s on
        // the same handler, so it keeps running for the life of the thread.
        if (Logs.getConfig().hasExtraTag(TAG)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dumpMonitors();
                    handler.postDelayed(this, 30 * 1000);
                }
            }, 30 * 1000);
        }
    }

    private void registerTasks() {
        // Medium runs both subscription and heartbeat actions, XLow only heartbeats and Low only
        // subscriptions. Each task is reset before its actions are added again.
        mediumTask.reset();
        mediumTask.addAction(subscribeCallback);
        mediumTask.addAction(heartbeatCallback);
        xlowTask.reset();
        xlowTask.addAction(heartbeatCallback);
        lowTask.reset();
        lowTask.addAction(subscribeCallback);
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
        Logs.debug(TAG, "on app foreground");
        // The list is copied under the lock and iterated on the handler thread. Later changes to
        // monitors do not affect this pass, and requestAdapter runs without the lock held.
        final List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> snapshot = new ArrayList<>();
        synchronized (lock) {
            snapshot.addAll(monitors);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logs.debug(TAG, "check subscribe==");
                for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : snapshot) {
                    monitor.requestAdapter(AdapterType.Auto);
                }
            }
        });
    }

    @Override
    public void onStateChanged(MonitorHolder holder, boolean isLocal) {
        // A holder without a monitor list is ignored.
        if (holder == null || holder.getMonitors() == null) {
            return;
        }
        List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> targetMonitors = holder.getMonitors();
        synchronized (lock) {
            Logs.info(TAG,
                    "condition changed " + isLocal + ",l:"
                            + DeviceListUtil.toKeyString(targetMonitors));
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : targetMonitors) {
                // Only root monitors are looked up here, so group children are not affected by the
                // local/remote switch.
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitorFound = lookupMonitor(
                        monitor.getId(), false);
                if (monitorFound == null
                        || !(monitorFound instanceof HeartbeatMonitor)) {
                    continue;
                }
                HeartbeatMonitor hbMonitor = (HeartbeatMonitor) monitorFound;
                // setLocal returning false means nothing is updated for this monitor, and it is
                // skipped.
                if (!hbMonitor.setLocal(isLocal)) {
                    continue;
                }
                // Only devices with a local WiFi channel change state. Local means Waiting,
                // otherwise Disconnected.
                if (hbMonitor.device.hasChannel(AdapterType.LocalWifi)) {
                    if (hbMonitor.isLocal()) {
                        hbMonitor.setConnectState(DeviceConnectState.Waiting);
                    } else {
                        hbMonitor
                                .setConnectState(DeviceConnectState.Disconnected);
                    }
                }
            }
        }
    }

    @Override
    public void onConnectStateChanged(DeviceBase device, AdapterType type,
                                      DeviceConnectState oldState) {
        // Adapter types other than these three fall through without any effect.
        switch (type) {
            case LocalWifi:
                handleLocalConnection(device, oldState);
                break;
            case Remote:
                handleCloudConnection(device, oldState);
                break;
            case Bluetooth:
                handleBluetoothConnection(device, oldState);
                break;
        }

    }

    public void handleLocalConnection(DeviceBase device,
                                      DeviceConnectState oldState) {
        synchronized (lock) {
            Logs.debug(TAG, "dev loc con:" + device + ", old:"
                    + oldState);
            // Roots only, and instanceof is false for null, so an unknown device or a
            // non-heartbeat monitor returns here.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(device.id, false);
            if (!(monitor instanceof HeartbeatMonitor)) {
                return;
            }
            HeartbeatMonitor hb = (HeartbeatMonitor) monitor;
            DeviceConnectState newState = device
                    .getDeviceConnectState(AdapterType.LocalWifi);
            // Connected resets the query and asks for LocalWifi only when updateAdapterType
            // reports a change. Disconnected always falls back to Remote. Waiting just resets the
            // query.
            switch (newState) {
                case Connected:
                    hb.resetQuery();
                    if (hb.updateAdapterType()) {
                        hb.requestAdapter(AdapterType.LocalWifi);
                    }
                    break;
                case Disconnected:
                    hb.updateAdapterType();
                    hb.requestAdapter(AdapterType.Remote);
                    break;
                case Waiting:
                    hb.updateAdapterType();
                    hb.resetQuery();
                    break;
            }
            // Whatever the new state, the frequency is recomputed and the task for it runs at
            // once, so the new cadence takes effect without waiting for the next tick.
            hb.updateFrequency();
            scheduleNow(hb.getFrequency());
        }
    }

    public void handleCloudConnection(DeviceBase device,
                                      DeviceConnectState oldState) {
        synchronized (lock) {
            Logs.debug(TAG, "dev cloud con:" + device + ", old:"
                    + oldState);
            // findMonitor also searches group children, so a child device's remote change is
            // handled with its own monitor.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(device.id);
            if (monitor == null) {
                return;
            }
            if (device.isRemoteConnected()) {
                monitor.updateAdapterType();
                monitor.setFrequency(Frequency.Medium);
                // The subscription goes through the root monitor of the device's center when it
                // has one. If that center has no root monitor, next is null and sendSubscribe
                // posts nothing.
                DeviceBase hostDev = DevicesHelper.getCenterOf(device);
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor next = monitor;
                if (hostDev != null) {
                    next = lookupMonitor(hostDev.id, false);
                }
                sendSubscribe(next);
                discoverDevices();
                if (handler != null) {
                    // Removing pending posts first keeps at most one delayed query run queued from
                    // this path.
                    handler.removeCallbacks(queryTask);
                    handler.postDelayed(queryTask, Frequency.High.getValue());
                }

            } else {
                // Losing the remote link also marks local WiFi Disconnected and silences the
                // monitor. Busy and last-send marks are cleared, so nothing is sent until a later
                // callback raises the frequency.
                device.setDeviceConnectState(AdapterType.LocalWifi,
                        DeviceConnectState.Disconnected);
                monitor.setFrequency(Frequency.Silence);
                monitor.setBusy(false);
                monitor.clearLastSend();
            }
            // The listener hears about both outcomes, with the Remote state, the merged status
            // string and the last query result type.
            notifyStateChanged(monitor,
                    device.getDeviceConnectState(AdapterType.Remote),
                    monitor.mergedStatus, monitor.getQueryResult());
        }
    }

    public void handleBluetoothConnection(DeviceBase device,
                                          DeviceConnectState oldState) {
        synchronized (lock) {
            Logs.debug(TAG, "dev bluetooth con:" + device + ", old:"
                    + oldState);
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(device.id);
            if (monitor == null) {
                return;
            }
            // The branches are keyed on isBLEConnected: when it is false the monitor moves to
            // Medium and subscribes; when it is true it is silenced and its device list is
            // refreshed with the Remote adapter type.
            if (!device.isBLEConnected()) {
                monitor.updateAdapterType();
                monitor.setFrequency(Frequency.Medium);
                sendSubscribe(monitor);
            } else {
                monitor.setFrequency(Frequency.Silence);
                monitor.setBusy(false);
                monitor.clearLastSend();
                List<DeviceBase> list = new ArrayList<>();
                list.add(device);
                monitor.updateDevices(list, AdapterType.Remote);
                if (handler != null) {
                    handler.removeCallbacks(queryTask);
                    handler.postDelayed(queryTask, Frequency.High.getValue());
                }

            }
            notifyStateChanged(monitor,
                    device.getDeviceConnectState(AdapterType.Bluetooth),
                    monitor.mergedStatus, monitor.getQueryResult());
        }
    }

    @Override
    public void onQueryResult(List<String> ids, List<String> values,
                              boolean isLocal) {
        // Results are paired by index: values.get(i) belongs to ids.get(i). values must therefore
        // have at least ids.size() entries.
        if (ids == null || values == null) {
            return;
        }
        Logs.verbose(TAG,
                "mc query res received(loc:" + isLocal + ")-" + ids.size()
                        + ids);

        synchronized (lock) {
            for (int i = 0; i < ids.size(); i++) {
                // Ids without a monitor, root or child, are logged and skipped; the rest are still
                // processed.
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(ids.get(i));
                if (monitor == null) {
                    Logs.debug(TAG, "hb received now have not!");
                    continue;
                }
                // Marked busy before merging. The listener is called only when mergeStatus returns
                // at least one changed key.
                monitor.setBusy(true);
                List<String> changed = monitor.mergeStatus(values.get(i));
                if (!changed.isEmpty()) {
                    notifyAttrs(monitor, monitor.mergedStatus, changed);
                }
            }
            if (handler != null) {
                // The next query run is posted after the High interval even when no id matched.
                // Nothing is removed first, unlike handleCloudConnection.
                handler.postDelayed(queryTask, Frequency.High.getValue());
            }
        }
    }

    @Override
    public void onQueryError(List<String> ids, int errorCode, boolean isLocal) {
        if (ids == null) {
            return;
        }
        Logs.warn(TAG, "mc query res failed(" + errorCode
                + ", loc:" + isLocal + ")-" + ids.size() + ids);
        // An error changes no monitor, so no lock is taken. The query is simply retried after the
        // High interval.
        if (handler != null) {
            handler.postDelayed(queryTask, Frequency.High.getValue());
        }

    }

    @Override
    public void onStatePacket(CoapMessage targetMessage) {
        if (targetMessage == null || targetMessage.payload == null) {
            return;
        }
        Logs.debug(TAG,
                "notify state updated:" + targetMessage);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(targetMessage.devId);
            if (monitor == null) {
                return;
            }
            // CoAP v3 devices other than cameras ignore NOTIFY_DEV_STATE packets here. Other URIs
            // and other versions go on to the merge and parse.
            if (monitor.device.getCoapVer() == DeviceBase.COAP_V3
                    && !(monitor.device instanceof CameraDevice)
                    && targetMessage.uri
                    .equals(CoapPath.NOTIFY_DEV_STATE.getPath())) {
                Logs.debug(TAG, "Coap v3 no need query status!");
                return;
            }
            // The same payload feeds both the merged-tag update and the per-attribute parse, in
            // that order and under one lock. The listener receives onStatusChanged before
            // onAttributeChanged for the same packet.
            String payload = targetMessage.payload.toJsonString();
            applyFetchedAttrs(payload, monitor);
            parseAttrReport(payload, monitor);
        }
    }

    @Override
    public void onEventPacket(CoapMessage targetMessage) {
        if (targetMessage == null) {
            return;
        }
        Logs.debug(TAG, "notify event-" + targetMessage);
        // Events are passed on as they are, with no monitor lookup and no lock.
        notifyEvent(targetMessage);
    }

    @Override
    public void onOnlinePacket(CoapMessage targetMessage) {
        if (targetMessage == null) {
            return;
        }
        Logs.debug(TAG, "notify online-" + targetMessage);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(targetMessage.devId);
            if (monitor == null) {
                return;
            }
            // Only an online packet that came over LocalWifi triggers an immediate heartbeat.
            // Other adapter types are ignored.
            switch (targetMessage.fromAdapterType) {
                case LocalWifi:
                    flushMonitor(monitor);
                    break;
            }
        }
    }

    @Override
    public void onMessagePacket(CoapMessage targetMessage) {
        if (targetMessage == null) {
            return;
        }
        Logs.debug(TAG, "notify msg-" + targetMessage);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(targetMessage.devId);
            if (monitor == null) {
                return;
            }
            // Messages for devices without a monitor are dropped rather than forwarded.
            notifyMessage(monitor, targetMessage);
        }
    }

    public void onDeviceOnline(String devId) {
    }

    public void onDeviceOffline(String devId) {
    }

    @Override
    public void onResultCode(DeviceBase device, int errorCode, String errMsg) {
    }

    @Override
    public void onHeartbeatSuccess(String devId) {
        Logs.verbose(TAG, "hb res#" + devId + "-success");
        synchronized (lock) {
            // Roots only, so heartbeat replies for child devices are ignored.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(devId, false);
            if (monitor == null) {
                Logs.debug(TAG, "hb received now have not!");
                return;
            }
            monitor.setConnectState(DeviceConnectState.Connected);
        }
    }

    @Override
    public void onHeartbeatError(String devId, int errorCode, boolean isLocal) {
        Logs.verbose(TAG, "hb res#" + devId + "-failed--"
                + errorCode);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(devId, false);
            if (monitor == null) {
                Logs.error(TAG, "hb received now have not!");
                return;
            }
            // The error is recorded first, so shouldRetry sees a count that includes this failure.
            // The monitor becomes Disconnected only when shouldRetry returns true.
            monitor.recordError(errorCode);
            if (monitor.shouldRetry(monitor.getErrorCount())) {
                monitor.setConnectState(DeviceConnectState.Disconnected);
            }
        }
    }

    @Override
    public void onSuccess(DeviceBase device, String key) {
        if (device == null || key == null) {
            return;
        }
        Logs.debug(TAG, "key res#" + device.id + " acquired.");
        synchronized (lock) {
            // A key was acquired for the device. Only root heartbeat monitors are updated.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(device.id, false);
            if (monitor == null || !(monitor instanceof HeartbeatMonitor)) {
                return;
            }
            HeartbeatMonitor hb = (HeartbeatMonitor) monitor;
            // When checkLocalChannel returns false, the state is left unchanged. Otherwise the
            // same rule as in onStateChanged applies: local means Waiting, otherwise Disconnected.
            if (!hb.checkLocalChannel()) {
                return;
            }
            if (hb.isLocal()) {
                hb.setConnectState(DeviceConnectState.Waiting);
            } else {
                hb.setConnectState(DeviceConnectState.Disconnected);
            }
        }
    }

    @Override
    public void onFailure(String devId) {
        if (devId == null) {
            return;
        }
        Logs.debug(TAG, "key res#" + devId + " invalid!");
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(devId, false);
            if (monitor == null || !(monitor instanceof HeartbeatMonitor)) {
                return;
            }
            HeartbeatMonitor hb = (HeartbeatMonitor) monitor;
            if (!hb.checkLocalChannel()) {
                return;
            }
            // A key failure marks the local link Disconnected. When that changes the adapter type,
            // the last-send mark is cleared and a Remote subscription is requested.
            hb.setConnectState(DeviceConnectState.Disconnected);
            if (hb.updateAdapterType()) {
                hb.clearLastSend();
                hb.requestAdapter(AdapterType.Remote);
            }
        }
    }

    @Override
    public void onStatusChanged(List<String> devIds, boolean isLocal) {
        if (devIds == null || devIds.isEmpty()) {
            return;
        }
        Logs.debug(TAG, "mc sub res suc(loc:" + isLocal + ")-"
                + devIds);
        synchronized (lock) {
            for (String id : devIds) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(id);
                if (monitor == null) {
                    return;
                }
                // After a successful subscription the monitor is stamped and dropped to the Low
                // cadence. The Low task then runs immediately to pick up the change.
                monitor.markLastSend();
                monitor.setFrequency(Frequency.Low);
            }
            scheduleNow(Frequency.Low);
        }
    }

    @Override
    public void onSubscribeError(List<String> devIds, int errorCode,
                                 boolean isLocal) {
        if (devIds == null) {
            return;
        }
        Logs.error(TAG, "mc sub res failed(" + errorCode
                + ", loc:" + isLocal + ")-" + devIds);
        synchronized (lock) {
            for (String id : devIds) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(id);
                if (monitor == null) {
                    return;
                }
                // On a subscription error the monitor goes back to Medium, and the Medium task
                // runs now, so the next attempt comes at the faster cadence.
                monitor.setFrequency(Frequency.Medium);
            }
            scheduleNow(Frequency.Medium);
        }
    }

    public void addMonitorables(List<DeviceBase> devices) {
        if (devices == null) {
            return;
        }
        Logs.debug(TAG, "add monitorables--" + devices.size()
                + devices);
        synchronized (lock) {
            boolean needUpdate = false;
            ArrayList<GroupMonitor> centerList = new ArrayList<GroupMonitor>(3);
            ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> created = new ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>(
                    2);
            for (DeviceBase target : devices) {
                // Cleared for each device so that its size reflects only this device. A newly
                // created root puts itself in twice, giving 2, while an existing monitor adds
                // nothing, giving 0.
                created.clear();
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = createMonitor(target, created);
                // Example: a new standalone device yields 2 entries, so needUpdate becomes true if
                // the handler exists. A device already monitored yields 0 and changes nothing.
                if (created.size() >= 2 && handler != null) {
                    needUpdate = true;
                }
                // A center device's monitor comes from createCenterMonitor, which is a
                // GroupMonitor, so the cast holds. The groups collected here are the targets of
                // the rebalance below.
                if (target.isCenterDevice()) {
                    centerList.add((GroupMonitor) monitor);
                }
            }
            // The rebalance runs once after all devices are created, so children whose center
            // arrived later in the same list still get grouped.
            boolean requestSub = rebalanceMonitors(centerList);
            if (needUpdate || requestSub) {
                handler.post(queryTask);
                scheduleNow(Frequency.Medium);
            }

        }
    }

    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor addMonitor(DeviceBase device) {
        // Only devices already stored in DeviceCenter get a monitor; others return null.
        if (!DeviceCenter.getInstance().isDeviceStored(device)) {
            return null;
        }
        Logs.debug(TAG, "add monitor- " + device);
        synchronized (lock) {
            ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> created = new ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>(
                    2);
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = createMonitor(device, created);
            // 设置中心设备监控组
            List<GroupMonitor> centerList = getCenterMonitors();
            rebalanceMonitors(centerList);
            if (created.size() >= 2 && handler != null) {
                // For a new root, created.get(0) is the new monitor. For a new child it is the
                // center's group, which addSubMonitor put first, so the subscription and heartbeat
                // go to the group.
                sendSubscribe(created.get(0));
                flushMonitor(created.get(0));
                handler.post(queryTask);
            }
            return monitor;
        }
    }

    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor createMonitor(DeviceBase targetDevice,
                                                ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> createdList) {
        synchronized (lock) {
            // Center devices get a group; a device with no center box gets a standalone monitor. A
            // device whose center has a group root becomes that group's child; otherwise it also
            // falls back to a standalone monitor.
            if (targetDevice.isCenterDevice()) {
                return createCenterMonitor(targetDevice, createdList);
            } else if (targetDevice.getCenterBox() == null) {
                return createDeviceMonitor(targetDevice, createdList);
            } else {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor centerMo = lookupMonitor(targetDevice.getCenterBox().id, false);
                if (centerMo instanceof GroupMonitor) {
                    return addSubMonitor((GroupMonitor) centerMo, targetDevice, createdList);
                }
                return createDeviceMonitor(targetDevice, createdList);
            }
        }
    }

    private void attachMonitor(HeartbeatMonitor device) {
        // A device that cannot be reached locally is marked Disconnected before it is bound to its
        // slot and added.
        if (!DevicesHelper.isLocalReachable(device.device)) {
            device.setConnectState(DeviceConnectState.Disconnected);
        }
        bindLocalChannel(device.device, device);
        // The monitor object routes the device's connect callbacks back to onConnectStateChanged.
        device.device.connectListener = this;
        device.checkLocalChannel();
        // Adapter type and frequency are computed after the monitor joins the root list. Callers
        // hold the lock, because this changes monitors.
        monitors.add(device);
        device.updateAdapterType();
        device.updateFrequency();
    }

    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor createCenterMonitor(DeviceBase targetDevice,
                                                      ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> createdList) {
        synchronized (lock) {
            // An existing root for the id is returned as it is and adds nothing to createdList.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(targetDevice.id, false);
            if (monitor == null) {
                monitor = new GroupMonitor(this, targetDevice);
                // A remote-connected center starts at Medium before attachMonitor calls
                // updateFrequency on it.
                if (targetDevice.isRemoteConnected()) {
                    monitor.setFrequency(Frequency.Medium);
                }
                attachMonitor((GroupMonitor) monitor);
                createdList.add(monitor);
                createdList.add(monitor);
            }
            return monitor;
        }
    }

    /**
     * 重新把设备加入到子设备列表。
     *
     * @return 是否有分配调整
     */
    private boolean rebalanceMonitors(List<GroupMonitor> targetCenters) {
        // Returns true only when the first pass promotes a child. Moves made by the second pass do
        // not set the flag.
        boolean adjusted = false;
        for (GroupMonitor group : targetCenters) {
            // Walked backwards so that removing a child does not shift the indexes still to be
            // visited.
            for (int i = group.children.size() - 1; i >= 0; i--) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item = group.children.get(i);
                // A child whose center box is no longer this group's device leaves the group. It
                // becomes a new standalone root that keeps its merged status and is bound like any
                // other root.
                if (!group.device.equals(item.device.getCenterBox())) {
                    // 中心设备不一致
                    group.removeChild(item.getId());
                    DeviceMonitor2 newRoot = new DeviceMonitor2(this, item.device);
                    newRoot.mergedStatus = item.mergedStatus;
                    if (item.device.isRemoteConnected()) {
                        newRoot.setFrequency(Frequency.Medium);
                    }
                    attachMonitor(newRoot);
                    Logs.debug(TAG, "move monitor object=" + item);
                    adjusted = true;
                }
            }
        }

        // 把内部分配错的子设备转移到新中心设备
        ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> found = new ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>();
        for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
            if (monitor.device.getCenterBox() == null) {
                continue;
            }
            // A root whose center box is one of the target groups is added to that group as a
            // child.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor centerMo = DeviceListUtil.getDeviceByKey(
                    targetCenters, monitor.device.getCenterBox().id);
            if (centerMo instanceof GroupMonitor) {
                found.add(monitor);
                ((GroupMonitor) centerMo).addChild(monitor, null);
            }
        }
        // Removal happens after the loop, since removing from monitors while the for-each walks it
        // would throw ConcurrentModificationException.
        for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor mo : found) {
            // 已归类的定向从根转移到新群组
            monitors.remove(mo);
        }
        return adjusted;
    }

    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor createDeviceMonitor(DeviceBase targetDevice,
                                                      ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> createdList) {
        synchronized (lock) {
            // Same reuse rule as createCenterMonitor: an existing root is returned and nothing is
            // recorded.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(targetDevice.id, false);
            if (monitor == null) {
                monitor = new DeviceMonitor2(this, targetDevice);
                if (targetDevice.isRemoteConnected()) {
                    monitor.setFrequency(Frequency.Medium);
                }
                attachMonitor((HeartbeatMonitor) monitor);
                createdList.add(monitor);
                createdList.add(monitor);
            }
            return monitor;
        }
    }

    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor addSubMonitor(GroupMonitor centerMonitor,
                                                DeviceBase targetDevice, ArrayList<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> createdList) {
        synchronized (lock) {
            // The group goes first, so created.get(0) is the group for a child device.
            createdList.add(centerMonitor);
            // The child is neither added to the root list nor bound to a local slot; only its
            // connect listener is set. That is why unbindLocalChannel skips DefaultDeviceMonitor.
            DefaultDeviceMonitor newMonitor = new DefaultDeviceMonitor(this, targetDevice);
            newMonitor.device.connectListener = this;
            return centerMonitor.addChild(newMonitor, createdList);
        }
    }

    public void removeMonitor(String devId) {
        Logs.debug(TAG, "remove monitor- " + devId);
        com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor found = null;
        synchronized (lock) {
            // devId must not be null. Roots are searched backwards: a matching root is removed,
            // otherwise each group tries to drop a child with that id, and the search stops at the
            // first hit.
            for (int i = monitors.size() - 1; i >= 0; i--) {
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = monitors.get(i);
                if (devId.equals(monitor.getId())) {
                    removeMonitorAt(i);
                    found = monitor;
                    break;
                } else if (monitor instanceof GroupMonitor) {
                    found = ((GroupMonitor) monitor).removeChild(devId);
                    if (found != null) {
                        break;
                    }
                }
            }
        }
        // Unbinding runs outside the lock. It does nothing when no monitor was found.
        unbindLocalChannel(found);
    }

    private void removeMonitorAt(int index) {
        com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = monitors.get(index);
        monitors.remove(index);
        if (monitor instanceof GroupMonitor) {

            // Children of a removed group become standalone roots that keep their merged status,
            // so their devices stay monitored.
            List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> sub = ((GroupMonitor) monitor).children;
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item : sub) {
                DeviceMonitor2 newRoot = new DeviceMonitor2(this, item.device);
                newRoot.mergedStatus = item.mergedStatus;
                if (item.device.isRemoteConnected()) {
                    newRoot.setFrequency(Frequency.Medium);
                }
                attachMonitor(newRoot);
            }
            // Example: if the group's remaining wait is 12000 ms, the Medium task runs 12000 ms
            // later, and a query run is posted 30 s later.
            if (!sub.isEmpty()) {
                long nextTime = monitor.getRemainingWait();
                Logs.debug(TAG, "mc sub (rm center device)nextTime:" + nextTime);
                handler.postDelayed(queryTask, 30 * 1000);
                scheduleDelayed(Frequency.Medium, nextTime);
            }
        }
    }

    public void onRemoteChannelChanged(boolean isUp) {
        Logs.debug(TAG, "all remote channel changed#" + isUp);
        synchronized (lock) {
            // When the remote channel comes up, a query run is queued and adapter types are
            // refreshed under the lock. Adapter requests are posted on a copy of the roots so they
            // run on the handler thread.
            if (isUp) {
                if (handler != null) {
                    handler.postDelayed(queryTask, Frequency.High.getValue());
                }
                for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                    monitor.updateAdapterType();
                }
                final List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> list = (List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>) monitors
                        .clone();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor item : list) {
                                item.requestAdapter(AdapterType.Auto);
                            }
                        }
                    });
                }
            } else {
                // When it goes down, per-monitor busy, pending and last-send marks are cleared,
                // and group children are un-paused.
                for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                    monitor.setBusy(false);
                    monitor.clearPending();
                    monitor.clearLastSend();
                    monitor.updateAdapterType();
                    if (monitor instanceof GroupMonitor) {
                        ((GroupMonitor) monitor).setChildrenPaused(false);
                    }
                }
            }
        }
    }

    public void onDeviceTypeChanged(DeviceBase device, AdapterType fromType) {
        if (device == null || fromType == null) {
            return;
        }
        Logs.debug(TAG, "monitor#" + device.id
                + " changed type:" + fromType);
        // The root to update is the device's center, or the device itself when it has none.
        DeviceBase target = DevicesHelper.getCenterOf(device);
        if (target == null) {
            Logs.warn(TAG, "should not seen the no-root dev#"
                    + device.id);
            target = device;
        }
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = lookupMonitor(target.id, false);
            if (monitor == null || !(monitor instanceof HeartbeatMonitor)) {
                return;
            }
            HeartbeatMonitor hb = (HeartbeatMonitor) monitor;
            // The local channel is bound again because the device's link may have changed. Only a
            // change coming from LocalWifi re-derives Waiting or Disconnected.
            bindLocalChannel(target, hb);
            switch (fromType) {
                case LocalWifi:
                    hb.checkLocalChannel();
                    if (hb.isLocal()) {
                        hb.setConnectState(DeviceConnectState.Waiting);
                    } else {
                        hb.setConnectState(DeviceConnectState.Disconnected);
                    }
                    break;
            }
        }
    }

    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor findMonitor(String id) {
        // Searches group children as well as roots. Callbacks that only care about roots use
        // lookupMonitor(id, false) directly.
        return lookupMonitor(id, true);
    }

    public List<GroupMonitor> getCenterMonitors() {
        synchronized (lock) {
            // A new list each call. The GroupMonitor objects in it are the live ones.
            ArrayList<GroupMonitor> centerList = new ArrayList<GroupMonitor>(3);
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                if (monitor instanceof GroupMonitor) {
                    centerList.add((GroupMonitor) monitor);
                }
            }
            return centerList;
        }
    }

    private List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> snapshotMonitors() {
        synchronized (lock) {
            // A shallow copy taken under the lock, so periodic actions can iterate without holding
            // the lock. The monitors inside are shared.
            return (List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor>) monitors.clone();
        }

    }

    private com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor lookupMonitor(String id, boolean subSearch) {
        // A null id finds nothing.
        if (id == null) {
            return null;
        }
        synchronized (lock) {
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                // Roots are checked in list order. With subSearch on, a group's children are
                // searched right after the group itself fails to match, so the first hit in list
                // order wins.
                if (id.equals(monitor.getId())) {
                    return monitor;
                } else if (!subSearch || !(monitor instanceof GroupMonitor)) {
                    continue;
                }
                com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor sub = ((GroupMonitor) monitor)
                        .getChild(id);
                if (sub != null) {
                    return sub;
                }
            }
            return null;
        }
    }

    public void clearMonitors() {
        synchronized (lock) {
            // Only the root list is emptied, and group children go with their groups; no slot or
            // task calls are made.
            monitors.clear();
        }
    }

    public void setListener(DeviceEventListener listener) {
        // Null is ignored, so this method cannot clear the listener.
        if (listener == null) {
            return;
        }
        this.listener = listener;
    }

    public String getMonitorTag(String devId) {
        if (devId == null) {
            return null;
        }
        synchronized (lock) {
            // Returns the merged status string of a root or child, or null for a null or unknown
            // id.
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(devId);
            if (monitor == null) {
                return null;
            }
            return monitor.mergedStatus;
        }
    }

    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor applyQueryResult(String devId, String tag) {
        Logs.verbose(TAG, devId + " res:" + tag);
        synchronized (lock) {
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(devId);
            // The same merge-and-notify step as onQueryResult, without the busy flag or any
            // rescheduling. Returns null when no monitor matches.
            if (monitor != null) {
                List<String> changed = monitor.mergeStatus(tag);
                if (!changed.isEmpty()) {
                    notifyAttrs(monitor, monitor.mergedStatus, changed);
                }

            }
            return monitor;
        }
    }

    /**
     * 将本地通道状态绑定到监控。
     */
    private void bindLocalChannel(DeviceBase device,
                                  HeartbeatMonitor monitor) {
        if (monitor == null) {
            return;
        }
        LocalWifiLink localChannel = device.getLocalChannel();
        // The slot is keyed by the local channel's gateway. A missing channel or an empty gateway
        // leaves the monitor unbound.
        if (localChannel != null && !TextUtils.isEmpty(localChannel.gateway)) {
            DeviceSlot slot = DeviceSlot.forId(localChannel.gateway);
            slot.addMonitor(monitor);
            // This instance becomes the slot's listener on each bind.
            slot.setListener(this);
        }
    }

    private void unbindLocalChannel(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        // Children never get bound to a slot, so they are skipped.
        if (monitor == null || monitor instanceof DefaultDeviceMonitor) {
            return;
        }
        LocalWifiLink channel = monitor.device.getLocalChannel();
        if (channel != null) {
            DeviceSlot slot = DeviceSlot.forId(channel.gateway);
            slot.removeMonitor(monitor.device.id);
        }
    }

    private void applyFetchedAttrs(final String payload,
                                   com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        // The listener gets the full merged tag together with only the changed keys. An empty
        // change list means no call.
        List<String> changed = monitor.mergeStatus(payload);
        if (!changed.isEmpty()) {
            notifyAttrs(monitor, monitor.mergedStatus, changed);
        }
    }

    private void parseAttrReport(String payload,
                                 com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        Logs.debug("DeviceShadow", "Attr report:" + payload + ",CoapVer:"
                + monitor.device.getCoapVer());
        // Only CoAP versions 4 and 3 are parsed; other versions drop the report.
        switch (monitor.device.getCoapVer()) {
            case 4:
                // The anonymous subclass keeps the generic type Map<String, Object> so it can be
                // read back through getType().
                TypeToken token = new TypeToken<Map<String, Object>>() {
                };
                Map<String, Object> map = (Map<String, Object>) JsonUtils
                        .fromJson(payload, token.getType());
                if (map == null || map.isEmpty()) {
                    return;
                }
                String attrName;
                List<String> updateAttrs = new ArrayList<String>();
                Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    attrName = entry.getKey();
                    Object attrValue = entry.getValue();
                    // The attrver entry sets the device's attribute version instead of being
                    // treated as an attribute, and only when it is a Double. Example: 3.0 becomes
                    // 3.
                    if ("attrver".equals(attrName)) {
                        if (attrValue instanceof Double) {
                            Double attrver = (Double) attrValue;
                            monitor.device.setAttrVer(attrver.intValue());
                        }
                        continue;
                    }
                    // Each other value is serialized back to JSON and read as AttrV4, whose cst
                    // and v are stored under the entry's key.
                    AttrV4 attr = (AttrV4) JsonUtils.fromJson(
                            JsonUtils.toJson(attrValue), AttrV4.class);
                    updateAttrs.add(attrName);
                    monitor.device.updateAttrState(attrName, attr.cst,
                            attr.v);
                }
                // Called even when only attrver was present, in which case the list is empty.
                notifyAttrs(monitor, updateAttrs);
                break;
            case 3:
                AttrsResPayload dessPayload = (AttrsResPayload) (new AttrsResPayload())
                        .fromJson(payload);
                if (dessPayload == null || dessPayload.attrs == null
                        || dessPayload.attrs.isEmpty()) {
                    return;
                }
                List<String> updateAttrs2 = new ArrayList<String>();
                for (Attribute attr : dessPayload.attrs) {
                    updateAttrs2.add(attr.getAttrName());
                    monitor.device.updateAttrState(attr.getAttrName(),
                            attr.getCst(), attr.getAttrValue());
                }
                // For v3 the attribute version is applied after the attributes, and only when
                // present.
                if (dessPayload.attrver != null) {
                    monitor.device.setAttrVer(dessPayload.attrver);
                }
                notifyAttrs(monitor, updateAttrs2);
                break;
        }
    }

    private void notifyStateChanged(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor,
                                    DeviceConnectState newState, String result, Querying.QueryResultType resultType) {
        // The notify helpers are no-ops when no listener is set. The three-argument notifyAttrs
        // goes to onStatusChanged with the merged tag, and the two-argument one to
        // onAttributeChanged with names only.
        if (listener == null) {
            return;
        }
        listener.onStateChanged(monitor, newState, result, resultType);
    }

    private void notifyAttrs(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, String mergedTag,
                             List<String> changed) {
        if (listener == null) {
            return;
        }
        listener.onStatusChanged(monitor, mergedTag, changed);
    }

    private void notifyEvent(CoapMessage message) {
        if (listener == null) {
            return;
        }
        listener.onPacket(message);
    }

    private void notifyMessage(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor,
                               CoapMessage message) {
        if (listener == null) {
            return;
        }
        listener.onResponse(monitor, message);
    }

    private void notifyAttrs(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, List<String> changed) {
        if (listener == null) {
            return;
        }
        listener.onAttributeChanged(monitor, changed);
    }

    /**
     * 即时循环任务调用。
     */
    private void scheduleNow(Frequency frequency) {
        // Silence maps to no task, so nothing is scheduled for it.
        PeriodicTask task = taskFor(frequency);
        if (task != null) {
            task.schedule();
        }
    }

    /**
     * 延迟循环任务调用。
     */
    private void scheduleDelayed(Frequency frequency, long delayMs) {
        PeriodicTask task = taskFor(frequency);
        if (task != null) {
            task.scheduleDelayed(delayMs);
        }
    }

    private void flushMonitor(
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        // Before start() there is no handler and the heartbeat is not sent.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread, under the same lock as the callbacks.
                synchronized (lock) {
                    monitor.sendHeartbeat();
                }
            }
        });
    }

    private void sendSubscribe(
            final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor) {
        // A null monitor is accepted; handleCloudConnection can pass one when the center has no
        // root.
        if (handler == null || monitor == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logs.debug(TAG,
                        "====send=sub=add==" + monitor);
                synchronized (lock) {
                    monitor.requestAdapter(AdapterType.Auto);
                }
            }
        });
    }

    /**
     * One shared instance, so removeCallbacks(queryTask) removes every pending post of it.
     */
    private Runnable queryTask = new Runnable() {
        @Override
        public void run() {
            pollMonitors();
            Logs.verbose(TAG, "---task running q---------");
        }
    };

    private void pollMonitors() {
        // Works on a snapshot of the roots. Monitors for which isReady is false are skipped, and
        // the others get cancelQuery.
        List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> targetMonitors = snapshotMonitors();
        for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : targetMonitors) {
            if (!monitor.isReady()) {
                continue;
            }
            monitor.cancelQuery();
        }
    }

    /**
     * Run by the Medium and XLow tasks. Returns false as soon as the task becomes inactive
     * mid-loop, otherwise whether any heartbeat was sent in this pass.
     */
    private PeriodicTask.TaskAction heartbeatCallback = new PeriodicTask.TaskAction() {
        @Override
        public boolean execute(PeriodicTask task, Frequency frequency) {
            Logs.verbose(TAG, "---task running hb---------"
                    + frequency);
            List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> targetMonitors = snapshotMonitors();
            boolean sent = false;
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : targetMonitors) {
                if (!task.isActive()) { // cancel inner loop if out
                    return false;
                }
                if (sendHeartbeat(monitor, frequency)) {
                    Logs.verbose(TAG,
                            "====send=hb===" + frequency + "=" + monitor);
                    sent = true;
                }
            }
            return sent;
        }
    };

    /**
     * Run by the Medium and Low tasks, with the same early exit when the task stops being active.
     */
    private PeriodicTask.TaskAction subscribeCallback = new PeriodicTask.TaskAction() {
        @Override
        public boolean execute(PeriodicTask task, Frequency frequency) {
            Logs.verbose(TAG, "---task running sub---------"
                    + frequency);
            List<com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor> targetMonitors = snapshotMonitors();
            boolean sent = false;
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : targetMonitors) {
                if (!task.isActive()) { // cancel inner loop if out
                    return false;
                }
                if (sendSubscription(monitor, frequency)) {
                    Logs.verbose(TAG,
                            "====send=sub===" + frequency + "-" + monitor);
                    sent = true;
                }
            }
            return sent;
        }
    };

    private boolean sendHeartbeat(com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor,
                                  Frequency timeFrame) {
        // A monitor gets a heartbeat only when it matches the task's frequency and has an
        // available local channel. Remote-only devices are never heartbeated here.
        if (monitor == null || !monitor.matchesFrequency(timeFrame)) {
            return false;
        }
        if (monitor.device.getLocalChannel() == null || !monitor.device.getLocalChannel().isAvailable()) {
            return false;
        }
        monitor.sendHeartbeat();
        return true;
    }

    private boolean sendSubscription(
            com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor, Frequency timeFrame) {
        // The result of requestAdapter decides whether this counts as sent.
        if (monitor == null || !monitor.isSubscribedTo(timeFrame)) {
            return false;
        }
        return monitor.requestAdapter(AdapterType.Auto);
    }

    private PeriodicTask taskFor(Frequency frequency) {
        switch (frequency) {
            case Silence:
                return null;
            case Low:
                return lowTask;
            case XLow:
                return xlowTask;
        }
        // Medium, High and any other unlisted frequency all share mediumTask.
        return mediumTask;
    }

    public void discoverDevices() {
        // No discovery starts while one is running or while DeviceCenter holds no devices.
        if (discovering
                || DeviceCenter.getInstance().getDevices().size() <= 0) {
            return;
        }
        discovering = true;
        IDeviceFind finder = ServiceLocator.getDeviceFinder();
        // The search times out after 16 s. The callback clears the flag on both completion and
        // error, so a later call can search again.
        finder.setFindTimeout(16 * 1000L);
        finder.findByProductId("0");
        finder.registerCallbackSticky(new IDeviceFind.FindCallback() {
            @Override
            public void onFindError(BaseRuntimeException e) {
                Logs.error(TAG, "found finish err!" + e);
                discovering = false;
            }

            @Override
            public void onDevicesFound(List<DeviceBase> devs) {
                Logs.debug(TAG, "found finish devs:" + devs);
                discovering = false;
            }

            @Override
            public void onDeviceFound(DeviceBase device) {
                Logs.debug(TAG, "onDeviceFound:dev="
                        + device.id);
                // Devices that forbid local access are ignored. Each other found device is passed
                // to the CoAP proxy and its local link is stored in DeviceCenter.
                if (device.isLocalForbidden()) {
                    return;
                }
                CoapProxy.getInstance().onDeviceStateChanged(device);
                DeviceCenter.getInstance().updateDeviceLink(device.id,
                        device.getLocalChannel());
            }
        }, false);
    }

    private void dumpMonitors() {
        synchronized (lock) {
            // Lists only the root monitors, each with its debug info.
            Logs.debugTagged(TAG,
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>> Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            for (com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor : monitors) {
                Logs.debugTagged(TAG, "target=" + monitor
                        + ", sub=" + monitor.getDebugInfo());
            }
            Logs.debugTagged(TAG,
                    ">>>>>>>>>>>>>>>>>>>>>>>>>>>> End >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * A device screen opened: its monitor resumes and subscribes at once.
     */
    public void connect(String devId) {
        // No lock is taken here. resume runs on the caller's thread, and the adapter request is
        // posted to the handler thread.
        final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(devId);
        if (monitor == null || handler == null) {
            return;
        }
        monitor.resume();
        handler.post(new Runnable() {
            @Override
            public void run() {
                monitor.requestAdapter(AdapterType.Auto);
            }
        });
    }

    /**
     * The device screen closed: a query still running for it is dropped.
     */
    public void disconnect(String devId) {
        // Child monitors are found too, so closing a child device's screen cancels that child's
        // query.
        com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor monitor = findMonitor(devId);
        if (monitor != null) {
            monitor.cancelQuery();
        }
    }

    public void requestCheck() {
        // Posts the query run right away. Before start() this does nothing.
        if (handler != null) {
            handler.post(queryTask);
        }
    }
}
