/*
 * Monitors a center device together with child monitors for the sub-devices attached to it. State
 * changes such as connect state, pending flags, last-send and adapter type are applied to this
 * monitor first and then to each child. Status queries and subscriptions are sent in batches
 * through the center's DeviceBatchApi. groupForQuery and groupForSubscribe split the qualifying
 * members into chunks, and the batch callbacks resume or clear the monitors suspended or marked
 * pending while a request was in flight. Readiness, heartbeat need and subscription hold when this
 * monitor or any child qualifies, and readiness also requires the center to be remotely connected.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.api.DeviceBatchApi;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.message.BatchSubscribeReq;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.HeartbeatMonitor;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.exception.ResponseCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMonitor extends HeartbeatMonitor {
    /**
     * Child monitors, looked up by device key through DeviceListUtil; addChild does not add a
     * child that already has a match here.
     */
    ArrayList<DeviceMonitor> children;

    public GroupMonitor(DeviceEvents listener, DeviceBase monitored) {
        super(listener, monitored);
        children = new ArrayList<>();
    }

    /**
     * Composite update Devices can't be called
     */
    @Override
    public void updateDevices(List<DeviceBase> newDevices, AdapterType adapterType) {
    }

    @Override
    public boolean isReady() {
       // If the center is not remotely connected, the whole group is not ready, whatever its
       // children report.
       if(!device.isRemoteConnected()){
           return false;
       }

        // Otherwise the group is ready when this monitor alone is ready or when at least one child
        // is.
        boolean ready = super.isReady();
        if (ready) {
            return true;
        }
        for (DeviceMonitor child : children) {
            if (child.isReady()) {
                ready = true;
                break;
            }
        }
        return ready;
    }

    @Override
    public boolean shouldHeartbeat() {
        // requestAdapter uses the same per-member tests to choose which ids to subscribe.
        boolean should = super.shouldHeartbeat();
        if (should) {
            return true;
        }
        for (DeviceMonitor child : children) {
            if (child.shouldHeartbeat()) {
                should = true;
                break;
            }
        }
        return should;
    }

    public void setChildrenPaused(boolean paused) {
        for (DeviceMonitor child : children) {
            // Pausing marks only the children busy; the center's own monitor is left unchanged.
            child.setBusy(paused);
        }
    }

    @Override
    public void clearLastSend() {
        super.clearLastSend();
        for (DeviceMonitor child : children) {
            child.clearLastSend();
        }
    }

    @Override
    public void clearPending() {
        super.clearPending();
        for (DeviceMonitor child : children) {
            child.clearPending();
        }
    }

    public DeviceMonitor addChild(DeviceMonitor child, ArrayList<DeviceMonitor> growList) {
        // Only sub-devices whose center box equals this device are accepted; any other child is
        // logged and returned as given, without being added.
        if (!device.equals(child.device.getCenterBox())) {
            Logs.warn("MonitorCt", "invalid sub dev#" + child.device.id + " without match center dev#" + device.id);
            return child;
        } else {
            // When a matching child is already held, that existing monitor is returned and the
            // passed one is dropped.
            DeviceMonitor grow = DeviceListUtil.findMatching(children, child);
            if (grow == null) {
                // A newly added child that is remotely connected starts at Medium frequency.
                if (child.device.isRemoteConnected()) {
                    child.setFrequency(Frequency.Medium);
                }
                children.add(child);
                // growList, when given, collects only the children that this call actually added.
                if (growList != null) {
                    growList.add(child);
                }
                grow = child;
            }
            return grow;
        }
    }

    /**
     * Returns the removed monitor, or null when no child has that key.
     */
    public DeviceMonitor removeChild(String keyToRemove) {
        int i = DeviceListUtil.indexOfDevice(children, keyToRemove);
        if (i < 0) {
            return null;
        }
        return children.remove(i);
    }

    public DeviceMonitor getChild(String key) {
        int i = DeviceListUtil.indexOfDevice(children, key);
        if (i < 0) {
            return null;
        }
        return children.get(i);
    }

    @Override
    public boolean updateAdapterType() {
        // Every child is updated even after a change is found; the result is true if this monitor
        // or any child changed.
        boolean changed = super.updateAdapterType();

        for (DeviceMonitor child : children) {
            if (child.updateAdapterType()) {
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void cancelQuery() {
        // Sends batched real-time status queries over the remote adapter, grouped by
        // groupForQuery; nothing is sent while the group is not ready.
        if (!isReady()) {
            return;
        }

        // send big batch with less cmd header.
        List<List<DeviceMonitor>> groups = groupForQuery();

        for (final List<DeviceMonitor> group : groups) {
            final List<String> keys = DeviceListUtil.listKeys(group);
            Logs.debug("MonitorCt", "mc query req:" + (keys.size() + 1) + "#" + device.id + "#" + keys);
            // The device must implement DeviceBatchApi; otherwise each group is logged and
            // skipped, and its monitors are not suspended.
            final DeviceBatchApi center = device instanceof DeviceBatchApi ? (DeviceBatchApi) device : null;
            if (center == null) {
                Logs.warn("MonitorCt", "Invalid center device!" + device);
                continue;
            }
            center.batchQueryRealTimeStatus(AdapterType.Remote, keys, new ResultCallback<Map<String, String>>() {
                @Override
                public void onResultCallback(int code, Map<String, String> result) {
                    handleQueryResult(code, result);
                }

                public void handleQueryResult(int code, Map<String, String> result) {
                    // The group's monitors, suspended when the request went out, are resumed on
                    // any reply, whether success or error.
                    setChildrenState(group, false);

                    // On failure the listener gets the keys that were requested; on success it
                    // gets the keys and states from the result map as two lists with matching
                    // indexes.
                    if (!ResponseCodes.isSuccessCode(code) || result == null) {
                        listener.onQueryError(keys, code, false);
                    } else {
                        List<String> keys = new ArrayList<>(children.size());
                        List<String> states = new ArrayList<>(children.size());
                        for (String key : result.keySet()) {
                            keys.add(key);
                            states.add(result.get(key));
                        }

                        listener.onQueryResult(keys, states, false);
                    }
                }
            });
            // Suspended after the request is issued, and resumed by handleQueryResult.
            setChildrenState(group, true);
        }
    }

    @Override
    public boolean requestAdapter(AdapterType adapterType) {
        // Subscribes the heartbeat-due ids in batches through the center device and always returns
        // true; results arrive through the listener.
        final AdapterType resolvedType = resolveAdapter(adapterType);
        List<List<String>> groups = groupForSubscribe(resolvedType);

        for (final List<String> group : groups) {
            // Each batch gets a fresh topic and carries the local CoAP port and the local IP.
            final BatchSubscribeReq payload = new BatchSubscribeReq(buildTopic(resolvedType), (short) 300
                    , CoapProxy.getInstance().getPort(), NetworkUtil.getLocalIp(), resolvedType);

            payload.dev_ids = group;
            final DeviceBatchApi center = device instanceof DeviceBatchApi ? (DeviceBatchApi) device : null;
            if (center == null) {
                Logs.warn("MonitorCt", "Invalid center device!" + device);
                continue;
            }
            center.batchSubscribe(resolvedType, payload, new ResultCallback<List<String>>() {
                @Override
                public void onResultCallback(int code, List<String> result) {
                    handleSubscribeResult(code, result);
                }

                public void handleSubscribeResult(int code, List<String> result) {
                    // Any reply ends the pending state: pendingSince goes back to -1 and each
                    // child of the batch that is still present is cleared.
                    pendingSince.set(-1);
                    for (String key : group) {
                        DeviceMonitor child = getChild(key);
                        if (child != null) {
                            child.clearPending();
                        }
                    }
                    if (!ResponseCodes.isSuccessCode(code) || result == null) {
                        // The boolean passed on tells the listener whether the batch went over
                        // LocalWifi.
                        listener.onSubscribeError(group, code, AdapterType.LocalWifi.equals(resolvedType));
                    } else {
                        listener.onStatusChanged(result, AdapterType.LocalWifi.equals(resolvedType));
                    }
                }
            });

            // After each request is issued, pendingSince records the time and each listed child is
            // marked pending until the callback clears it.
            pendingSince.set(SystemClock.elapsedRealtime());
            for (String key : group) {
                DeviceMonitor child = getChild(key);
                if (child != null) {
                    child.markPending();
                }
            }
        }

        return true;
    }

    /**
     * Last topic built for each adapter kind; every buildTopic call overwrites one of them.
     */
    private String remoteTopic, localTopic;

    private String buildTopic(AdapterType adapterType) {
        String topic;
        // Remote gets the remote prefix and every other adapter type gets the local prefix; the
        // suffix comes from commandClient.next().
        if (AdapterType.Remote.equals(adapterType)) {
            topic = remoteTopic = "remote@" + commandClient.next();
        } else {
            topic = localTopic = "loc@" + commandClient.next();
        }
        return topic;
    }

    @Override
    public void setConnectState(DeviceConnectState state) {
        super.setConnectState(state);

        for (DeviceMonitor child : children) {
            child.setConnectState(state);
        }
    }

    @Override
    public boolean isSubscribedTo(Frequency frequency) {
        // Subscribed when this monitor's own frequency matches or when any child is subscribed to
        // that frequency.
        if (this.frequency.equals(frequency)) {
            return true;
        }

        boolean subscribed = false;
        for (DeviceMonitor child : children) {
            if (child.isSubscribedTo(frequency)) {
                subscribed = true;
                break;
            }
        }

        return subscribed;
    }

    /**
     * Splits the list of devices into a list of micro-groups.
     */
    public List<List<DeviceMonitor>> groupForQuery() {
        // Example: a ready center plus 23 ready children gives groups of 10 (the center and 9
        // children), 10 and 4. Children that are not ready are left out.
        int batchSize = 10;
        List<List<DeviceMonitor>> list = new ArrayList<>(batchSize);
        List<DeviceMonitor> group = null;

        // add self if ready
        if (super.isReady()) {
            group = new ArrayList(batchSize);
            list.add(group);
            group.add(this);
        }

        // add children
        for (DeviceMonitor child : children) {
            if (child.isReady()) {
                if (group == null) {
                    group = new ArrayList(batchSize);
                    list.add(group);
                } else if (group.size() >= batchSize) { // prepare next group
                    group = new ArrayList(batchSize);
                    list.add(group);
                }
                group.add(child);
            }
        }

        return list;
    }

    private int batchSize(AdapterType adapterType) {
        // Remote subscriptions take up to 30 ids per batch, and other adapters take 10.
        return adapterType == AdapterType.Remote ? 30 : 10;
    }

    /**
     * Same chunking as groupForQuery, but over the device ids of heartbeat-due members. Example:
     * Remote with 45 due children and a center that is not due yields groups of 30 and 15.
     */
    public List<List<String>> groupForSubscribe(AdapterType adapterType) {
        final int batchSize = batchSize(adapterType);
        List<List<String>> list = new ArrayList<>(10);
        List<String> group = null;

        // add self if should hb
        if (super.shouldHeartbeat()) {
            group = new ArrayList(batchSize);
            list.add(group);
            group.add(device.id);
        }

        // add children
        for (DeviceMonitor child : children) {
            if (child.shouldHeartbeat()) {
                if (group == null) {
                    group = new ArrayList(batchSize);
                    list.add(group);
                } else if (group.size() >= batchSize) { // prepare next group
                    group = new ArrayList(batchSize);
                    list.add(group);
                }
                group.add(child.device.id);
            }
        }

        return list;
    }

    @Override
    public String getDeviceId() {
        return "[" + super.getDeviceId() + DeviceListUtil.toKeyString(children) + "]";
    }

    @Override
    public String toString() {
        return "#" + device.id + children.toString();
    }

    /**
     * Passing true suspends every monitor in the group and false resumes them all; a null group is
     * ignored.
     */
    private static void setChildrenState(List<DeviceMonitor> group, boolean suspend) {
        if (group == null) {
            return;
        }
        for (DeviceMonitor monitor : group) {
            if (suspend) {
                monitor.suspend();
            } else {
                monitor.resume();
            }
        }
    }

}
