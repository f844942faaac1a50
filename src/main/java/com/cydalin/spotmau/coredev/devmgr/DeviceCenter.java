/*
 * Keeps one process-wide registry that pairs a DeviceDataSource, which holds the device list, with
 * a DeviceMonitor, which receives CoAP packets and reports connection, status, response and
 * attribute events. start() must run before the monitor or proxy deliver anything. It clears
 * stored devices, subscribes to GPB push messages, releases every DeviceSlot, starts CoapProxy
 * with the monitor as its packet listener, and then starts the monitor with this object as its
 * event sink. Monitor events come back through the DeviceEvents callbacks and are fanned out to
 * weakly held listeners, mostly by posting to the main thread. GPB status codes and push messages
 * update online state and the remote channel; reset() tears the monitor, store and proxy back
 * down.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.interfaces.CoapCallbacks;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketDropListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketErrorListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketInListener;
import com.cydalin.spotmau.coredev.coap.interfaces.PacketOutListener;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.codes.CodeNames;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.Link;
import com.cydalin.spotmau.coredev.hal.LocalWifiLink;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.main.AppForegroundAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts at once as the device source facade, the monitor's event sink and the GPB status and
 * message listener, so the monitor's callbacks and GPB callbacks all converge here.
 */
public class DeviceCenter extends AppForegroundAdapter implements IDeviceSourceOperation,
        DeviceEvents.DeviceEventListener, GpbApi.StatusListener, GpbApi.MessageListener {
    /**
     * The instance is built when SingletonHolder is first initialized, which the JVM does once, so
     * every caller shares the same store, monitor and listener lists.
     */
    public static DeviceCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceCenter() {
    }

    /**
     * Bound to the main looper; the dispatch methods post listener calls through it so listeners
     * run on the main thread whatever thread raised the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceDataSource deviceStore = new DeviceDataSource();

    private DeviceMonitor deviceSource = new DeviceMonitor();

    /**
     * Listeners are held weakly, so a listener that is garbage collected stops being called
     * without being removed; its cleared reference stays in the list and is skipped at dispatch.
     */
    private ArrayList<WeakReference<DeviceEvents.StateListener>> connectionListeners = new ArrayList<>(4);

    /**
     * Of the five listener lists, only this one is read and changed inside synchronized blocks on
     * itself.
     */
    private ArrayList<WeakReference<DeviceEvents.StatusListener>> realtimeStateListeners = new ArrayList<>(4);

    private ArrayList<WeakReference<DeviceEvents.PacketListener>> deviceEventListeners = new ArrayList<>(4);

    private ArrayList<WeakReference<DeviceEvents.ResponseListener>> deviceMsgListeners = new ArrayList<>(4);

    private ArrayList<WeakReference<DeviceEvents.AttributeListener>> deviceDataListeners = new ArrayList<>(4);

    /**
     * Clears the store only; monitors, slots and the CoAP proxy keep running, unlike reset().
     */
    public void close() {
        deviceStore.clear();
    }

    private boolean started;
    /**
     * Last "time_stamp" value taken from the start bundle; start() logs the previous and new
     * values side by side.
     */
    private long timeStamp;

    public void start(Bundle bundle) {
        // With no bundle nothing is cleared, wired or started, and the earlier state stays as it
        // was.
        if (bundle == null) {
            return;
        }
        // Bundle.getLong yields 0 when the key is absent, so a bundle without "time_stamp" still
        // starts everything.
        long stamp = bundle.getLong("time_stamp");
        Logs.info("DevCenter", "start --" + this.timeStamp + ":" + stamp);
        this.timeStamp = stamp;
        deviceStore.clearDevices();
        DeviceCoreApi deviceCoreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        deviceCoreApi.getGpbApi().setMessageListener(this);

        // Slots are released before CoapProxy restarts, so address slots left from a previous run
        // don't carry monitors into the new one.
        DeviceSlot.releaseAll();

        CoapProxy coapProxy = CoapProxy.getInstance();
        coapProxy.start();
        coapProxy.setPacketInListener(this.deviceSource);
        coapProxy.setPacketDropListener(this.deviceSource);
        coapProxy.setPacketErrorListener(this.deviceSource);
        coapProxy.setPacketOutListener(this.deviceSource);

        // The sink is set before deviceSource.start() so events raised while starting already
        // reach this object.
        deviceSource.setListener(this);
        deviceSource.start();

        started = true;
    }

    /**
     * The store merges the items first, then the monitor is handed the whole stored list rather
     * than just the new items.
     */
    public void addDevices(List<DeviceBase> items) {
        deviceStore.updateDevices(items);
        deviceSource.addMonitorables(deviceStore.getDevices());
    }

    /**
     * addDevice returns the stored instance; only when that is the very object passed in does the
     * monitor get it. If another instance comes back, that one is returned and no monitor is added
     * here.
     */
    public DeviceBase refreshDevice(DeviceBase item) {
        DeviceBase store = deviceStore.addDevice(item);
        if (item == store) {
            deviceSource.addMonitor(store);
        }
        return store;
    }

    /**
     * Removal happens in both the store and the monitor by the same id, keeping the two views in
     * step.
     */
    public void removeDevice(String id) {
        deviceStore.removeDevice(id);
        deviceSource.removeMonitor(id);
    }

    public void bindDevice(DeviceBase device, String id) {
        deviceStore.setDeviceName(device, id);
    }

    public void unbindDevice(DeviceBase device, String id) {
        deviceStore.setDeviceNickName(device, id);
    }

    public List<DeviceBase> getDevices() {
        return deviceStore.getDevices();
    }

    public List<DeviceBase> getChildDevices(DeviceBase device) {

        return deviceStore.getSubDevices(device);
    }

    public DeviceBase getDevice(String id) {
        return deviceStore.getDevice(id);
    }

    public boolean containsDevice(DeviceBase device) {
        return deviceStore.hasDevice(device);
    }

    public List<DeviceBase> getDevicesByCode(int code) {
        return deviceStore.getDevicesByProductId(code);
    }

    public List<DeviceBase> getDevicesByCategory(CategoryType category) {
        return deviceStore.getDevicesByCategory(category);
    }

    public List<DeviceBase> getDevicesByClass(Class<? extends DeviceBase> clazz) {
        return deviceStore.getDevicesByClass(clazz);
    }

    /**
     * The answer comes from the store's isSupportedDevice check, not from a lookup of whether the
     * device is present.
     */
    public boolean isDeviceStored(DeviceBase device) {
        return deviceStore.isSupportedDevice(device);
    }

    public int indexOfDevice(String id) {
        return deviceStore.indexOfId(id);
    }

    /**
     * Order is slots, then monitors, then stored devices, then the CoAP proxy; start() must run
     * again before packets flow.
     */
    public void reset() {
        DeviceSlot.releaseAll();

        this.deviceSource.clearMonitors();
        this.deviceStore.clearDevices();
        CoapProxy.getInstance().stop();
    }

    /**
     * Nothing is halted here directly; the monitor is only asked to run a check through
     * requestCheck.
     */
    public void stopSearch() {
        this.deviceSource.requestCheck();
    }

    /**
     * The overloads are picked by listener type at compile time; each pair forwards to the
     * matching add or remove on the store.
     */
    public void addSourceListener(IDeviceSourceOperation.DeviceAddListener l) {
        deviceStore.addDeviceAddedListener(l);
    }

    public void removeSourceListener(IDeviceSourceOperation.DeviceAddListener l) {
        deviceStore.removeDeviceAddedListener(l);
    }

    public void addSourceListener(IDeviceSourceOperation.DeviceUpdateListener l) {
        deviceStore.addDeviceUpdatedListener(l);
    }

    public void removeSourceListener(IDeviceSourceOperation.DeviceUpdateListener l) {
        deviceStore.removeDeviceUpdatedListener(l);
    }

    public void addSourceListener(IDeviceSourceOperation.ListChangeListener l) {
        deviceStore.addListChangeListener(l);
    }

    public void removeSourceListener(IDeviceSourceOperation.ListChangeListener l) {
        deviceStore.removeListChangeListener(l);
    }

    public void addSourceListener(IDeviceSourceOperation.DeviceRemoveListener l) {
        deviceStore.addDeviceRemovedListener(l);
    }

    public void removeSourceListener(IDeviceSourceOperation.DeviceRemoveListener l) {
        deviceStore.removeDeviceRemovedListener(l);
    }

    // Adds the link to the device or updates the existing one; local wifi links are released and reset to disconnected.
    public void updateDeviceLink(String id, Link link) {
        // getInstance() is this same singleton, so the lookup reads this object's own store.
        DeviceBase device = getInstance().getDevice(id);
        if (device != null && link != null) {
            String oldAddress = null;
            // A device keeps at most one channel per link type. A missing one is created as a copy
            // bound to the device; an existing one keeps its identity and only takes the new
            // state.
            Link channel = device.getChannel(link.getType());
            if (channel == null) {
                channel = link.createCopy(device);
                device.addChannel(channel);
            } else {
                if (channel instanceof LocalWifiLink) {
                    // The old IP is read before copyStateFrom overwrites it, so the monitor
                    // registered under the old address slot can be found and removed.
                    oldAddress = ((LocalWifiLink) channel).ip;
                }
                channel.copyStateFrom(link);
            }
            if (channel instanceof LocalWifiLink) {
                if (oldAddress != null) {
                    DeviceSlot.forId(oldAddress).removeMonitor(id);
                }
                // Any local wifi channel, whether new or updated, ends in Disconnected regardless
                // of the state just copied.
                channel.setConnectState(DeviceConnectState.Disconnected);
            }
            // The monitor is told about the link type change for every link type, not only local
            // wifi.
            deviceSource.onDeviceTypeChanged(device, link.getType());
        }
    }

    public DeviceConnectState getConnectState(DeviceBase device) {
        // Null and UnknownDevice report Disconnected without touching the store.
        if (device != null && !(device instanceof UnknownDevice)) {
            return getConnectStateById(device.id);
        } else {
            return DeviceConnectState.Disconnected;
        }

    }

    public DeviceConnectState getConnectStateById(String id) {
        DeviceBase device = getDevice(id);
        if (device == null) {
            return DeviceConnectState.Disconnected;
        } else {
            // Only the Remote adapter's state is consulted; other channels on the device don't
            // affect the result.
            return device.getDeviceConnectState(AdapterType.Remote);
        }
    }

    /**
     * The attribute is the monitor's tag string for that device id.
     */
    public String getDeviceAttribute(String devId) {
        return this.deviceSource.getMonitorTag(devId);
    }

    /**
     * The status string is applied as a query result by the monitor, which returns the affected
     * monitor object.
     */
    public com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor setDeviceAttribute(String devId, String status) {
        return this.deviceSource.applyQueryResult(devId, status);
    }

    public void disconnectDevice(String macid) {
        deviceSource.disconnect(macid);

    }

    public void connectDevice(String macid) {
        deviceSource.connect(macid);
    }

    @Override
    public void onStatusChanged(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor device, final String key, final List<String> changedSubIds) {
        // The thread is checked once, and every listener in this dispatch uses that same answer.
        boolean inMainThread = Looper.myLooper() == Looper.getMainLooper();
        List<WeakReference<DeviceEvents.StatusListener>> snapshot;
        synchronized (realtimeStateListeners) {
            // The copy is taken under the lock, so listeners added or removed during delivery
            // don't change the list being iterated.
            snapshot = new ArrayList<>(realtimeStateListeners);
        }
        for (int i = 0; i < snapshot.size(); i++) {
            WeakReference<DeviceEvents.StatusListener> reference = snapshot.get(i);
            final DeviceEvents.StatusListener l = reference.get();
            if (l != null) {
                // On the main thread listeners run synchronously before this method returns; from
                // any other thread each call is posted and runs later.
                if (inMainThread) {
                    l.onStatusChanged(device, key, changedSubIds);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onStatusChanged(device, key, changedSubIds);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPacket(final CoapMessage packet) {
        // This dispatcher posts even when already on the main thread, so listeners always run
        // after the current call returns.
        for (int i = 0; i < deviceEventListeners.size(); i++) {
            WeakReference<DeviceEvents.PacketListener> reference = deviceEventListeners.get(i);
            final DeviceEvents.PacketListener l = reference.get();
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onPacket(packet);
                    }
                });
            }
        }
    }

    @Override
    public void onResponse(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor device, final CoapMessage packet) {
        for (int i = 0; i < deviceMsgListeners.size(); i++) {
            WeakReference<DeviceEvents.ResponseListener> reference = deviceMsgListeners.get(i);
            final DeviceEvents.ResponseListener l = reference.get();
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onResponse(device, packet);
                    }
                });
            }
        }
    }

    @Override
    public void onStateChanged(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor device, final DeviceConnectState state,
                                   final String accessCode, final Querying.QueryResultType type) {

        for (int i = 0; i < connectionListeners.size(); i++) {
            WeakReference<DeviceEvents.StateListener> reference = connectionListeners.get(i);
            final DeviceEvents.StateListener listener = reference.get();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For a Connected state on a CentralBox device, the firmware version
                        // request is issued on the main thread before the listener hears of the
                        // change. Each listener's posted task repeats the request, so three live
                        // listeners mean three requests.
                        if (DeviceConnectState.Connected.equals(state)) {
                            if (device != null && device.device != null
                                    && device.device.category.equals(CategoryType.CentralBox)) {
                                device.device.reqFirmwareVer("firmware", null);
                            }
                        }
                        listener.onStateChanged(device, state, accessCode, type);
                    }
                });
            }
        }
    }

    @Override
    public void onStatus(String devId, int code) {
        DeviceConnectState state;
        // Code 1 maps to Connected, 0 to Disconnected and 2 to Sleep. Any other value, such as 3,
        // is only logged as a warning and the store is left untouched.
        switch (code) {
            case 1:
                state = DeviceConnectState.Connected;
                break;
            case 0:
                state = DeviceConnectState.Disconnected;
                break;
            case 2:
                state = DeviceConnectState.Sleep;
                break;
            default:
                Logs.warn("DevCenter", "msg #device#" + devId + ", online:" + code);
                return;
        }
        Logs.info("DevCenter", "msg #device#" + devId + ", online:" + state);
        deviceStore.setDeviceOnline(devId, state);
    }

    @Override
    public void onMessage(final PushMessage message) {
        if (message == null) {
            return;
        }
        Logs.debug("DevCenter",
                "Gpb event-"
                        + CodeNames.typeText(message.getType())
                        + "-"
                        + CodeNames.statusText(message.getStatus()));
        // Only two cases act: type 9 with status 1220 fetches the device list, and type 11 with
        // status 1215 marks the remote channel as down. Every other type and status pair is only
        // logged.
        switch (message.getType()) {
            case 9:
                if (message.getStatus() == 1220) {
                    ServiceLocator.getDeviceListApi().getDeviceList(
                            new ResultCallback() {
                                @Override
                                public void onResultCallback(int code, Object data) {
                                    // The data is cast unchecked to a device list; a payload of
                                    // another type would fail here at runtime.
                                    handleOnlineList(code, (List<DeviceBase>) data);
                                }

                                public void handleOnlineList(int code, List<DeviceBase> list) {
                                    Logs.info("DevCenter", "requestOnlineDeviceList status:" + code + "data:" + list);

                                    // Remote connect states are updated only for code 200 with a
                                    // non-null list.
                                    if (200 == code && list != null) {
                                        Logs.info("DevCenter", "requestOnlineDeviceList success !");
                                        deviceStore.updateRemoteConnectState(list);
                                    }
                                    // The remote channel is marked up after every fetch, including
                                    // one that failed or returned no list.
                                    deviceSource.onRemoteChannelChanged(true);
                                }
                            });
                }
                break;
            case 11:
                if (message.getStatus() == 1215) {
                    deviceSource.onRemoteChannelChanged(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttributeChanged(final com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor device, final List<String> keys) {
        for (int i = 0; i < deviceDataListeners.size(); i++) {
            WeakReference<DeviceEvents.AttributeListener> reference = deviceDataListeners.get(i);
            final DeviceEvents.AttributeListener l = reference.get();
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAttributeChanged(device, keys);
                    }
                });
            }
        }
    }

    /**
     * Null is ignored. An index of zero or more from CollectionUtils.indexOf counts as already
     * registered, so a listener is added only once.
     */
    public void addOnConnectionChangeListener(DeviceEvents.StateListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "add on connection change listener:" + name);
        int index = CollectionUtils.indexOf(connectionListeners, l);
        // A negative index means no entry in the list refers to l, so the same listener object is
        // never wrapped twice.
        if (index < 0) {
            connectionListeners.add(new WeakReference<DeviceEvents.StateListener>(l));
        }
    }

    public void removeOnConnectionChangeListener(DeviceEvents.StateListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "remove on connection change listener:" + name);

        int index = CollectionUtils.indexOf(connectionListeners, l);
        // Only the first matching entry is removed; the bounds check guards the remove call
        // against an index past the end.
        if (index >= 0 && index < connectionListeners.size()) {
            connectionListeners.remove(index);
        }
    }

    public void addOnRealtimeStateListener(DeviceEvents.StatusListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "add on realtime state listener:" + name);
        // Lookup and add happen under one lock so a concurrent snapshot in onStatusChanged never
        // sees a half-updated list.
        synchronized (realtimeStateListeners) {
            int index = CollectionUtils.indexOf(realtimeStateListeners, l);
            if (index < 0) {
                realtimeStateListeners.add(new WeakReference<>(l));
            }
        }
    }

    public void removeOnRealtimeStateListener(DeviceEvents.StatusListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "remove on realtime state listener:" + name);
        // Lookup and remove run under the lock that onStatusChanged uses for its copy, so a
        // removal can't interleave with that copy.
        synchronized (realtimeStateListeners) {
            int index = CollectionUtils.indexOf(realtimeStateListeners, l);
            if (index >= 0 && index < realtimeStateListeners.size()) {
                realtimeStateListeners.remove(index);
            }
        }
    }

    public void addOnDeviceEventListener(DeviceEvents.PacketListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "add on device event listener:" + name);
        int index = CollectionUtils.indexOf(deviceEventListeners, l);
        if (index < 0) {
            deviceEventListeners.add(new WeakReference<>(l));
        }
    }

    public void removeOnDeviceEventListener(DeviceEvents.PacketListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "remove on device event listener:" + name);
        int index = CollectionUtils.indexOf(deviceEventListeners, l);
        if (index >= 0 && index < deviceEventListeners.size()) {
            deviceEventListeners.remove(index);
        }
    }

    public void addOnDeviceMsgListener(DeviceEvents.ResponseListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "add on device msg listener:" + name);
        int index = CollectionUtils.indexOf(deviceMsgListeners, l);
        if (index < 0) {
            deviceMsgListeners.add(new WeakReference<>(l));
        }
    }

    public void removeOnDeviceMsgListener(DeviceEvents.ResponseListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "remove on device msg listener:" + name);
        int index = CollectionUtils.indexOf(deviceMsgListeners, l);
        if (index >= 0 && index < deviceMsgListeners.size()) {
            deviceMsgListeners.remove(index);
        }
    }

    public void addOnDeviceDataListener(DeviceEvents.AttributeListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "add on device msg listener:" + name);
        int index = CollectionUtils.indexOf(deviceDataListeners, l);
        if (index < 0) {
            deviceDataListeners.add(new WeakReference<>(l));
        }
    }

    public void removeOnDeviceDataListener(DeviceEvents.AttributeListener l) {
        if (l == null) {
            return;
        }
        String name = Thread.currentThread().getName();
        Logs.debug("DevCenter", "remove on device msg listener:" + name);
        int index = CollectionUtils.indexOf(deviceDataListeners, l);
        if (index >= 0 && index < deviceDataListeners.size()) {
            deviceDataListeners.remove(index);
        }
    }

    /**
     * These getters return the same monitor object under each listener role. start() registers
     * the in, drop, error and out roles with CoapProxy.
     */
    public PacketErrorListener getPacketErrorListener() {
        return deviceSource;
    }

    public PacketInListener getPacketInListener() {
        return deviceSource;
    }

    public PacketDropListener getPacketDropListener() {
        return deviceSource;
    }

    public PacketOutListener getPacketOutListener() {
        return deviceSource;
    }

    public CoapCallbacks.ResultCallback getResultCallback() {
        return deviceSource;
    }

    /**
     * Holding the instance in a nested class defers construction until getInstance() first touches
     * SingletonHolder.
     */
    private static class SingletonHolder {
        private static final DeviceCenter INSTANCE = new DeviceCenter();
    }
}
