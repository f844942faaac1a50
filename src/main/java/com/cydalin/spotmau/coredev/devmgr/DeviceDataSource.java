/*
 * Keeps an in-memory list of devices, matched by device id, and tells registered listeners about
 * additions, removals, updates and list changes. Every read and write of the device list and of
 * the four listener lists is guarded by one lock object, and each caller of the private notify
 * helpers already holds that lock. When a device arriving through updateDevices or addDevice has
 * an id that is already stored, it is merged into the stored instance, so that stored object stays
 * the one to use. Listeners are held through weak references and are called directly on the main
 * thread, or posted to it from any other thread.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.RemoteLink;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.main.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data source holding the list of devices.
 */
public class DeviceDataSource implements IDeviceSourceOperation {

    /**
     * Guards devices and all four listener lists; Java monitors are reentrant, so a locked method
     * may call getDevice or indexOfId without deadlocking.
     */
    private final Object lock = new Object();
    /**
     * Stored devices in display order; ids are unique because every insertion first checks the id.
     */
    private ArrayList<DeviceBase> devices = new ArrayList<DeviceBase>();

    /**
     * Bound to the main looper so notifications raised on a worker thread are delivered on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Weak references let a listener be collected without unregistering; cleared entries are
     * skipped when notifying but stay in the list.
     */
    private ArrayList<WeakReference<ListChangeListener>> changeListeners = new ArrayList<>();
    private ArrayList<WeakReference<DeviceUpdateListener>> updateListeners = new ArrayList<>();
    private ArrayList<WeakReference<DeviceAddListener>> addListeners = new ArrayList<>();
    private ArrayList<WeakReference<DeviceRemoveListener>> removeListeners = new ArrayList<>();

    /**
     * Devices are cleared before listeners so that list-change listeners still receive the Remove
     * event for the dropped devices.
     */
    public void clear() {
        clearDevices();
        clearListeners();
    }

    /**
     * A null list is ignored. Example: stored [A, B], incoming [B2, C] where B2 has B's id: B2 is
     * merged into B, C is appended, giving [A, B, C], and one Add list change carries [C]. Devices
     * added here raise no per-device added event, only the list change.
     */
    public void updateDevices(List<DeviceBase> list) {
        if (list == null) {
            return;
        }
        synchronized (lock) {
            Logs.debug("DeviceDataSource", "update local gw:" + NetworkUtil.getGatewayAddress(AppContext.getInstance().getApplication()));
            boolean isAdd = false;
            ArrayList<DeviceBase> addedList = new ArrayList<>();
            for (DeviceBase dev : list) {
                int idx = DevicesHelper.indexOfDeviceId(devices, dev.id);
                if (idx < 0) {
                    isAdd = true;
                    devices.add(dev);
                    addedList.add(dev);
                } else {
                    DeviceBase oldDev = devices.get(idx);
                    mergeDevice(oldDev, dev);
                }
            }

            // Only devices that were really appended are reported; pure merges notify through
            // mergeDevice instead.
            if (isAdd) {
                notifyListChanged(addedList, ListChangeType.Add);
            }
        }
    }

    /**
     * Returns the stored instance: the argument itself when it is new, otherwise the existing
     * device after merging. Example: stored [A, B], adding C gives [C, A, B], since new devices go
     * to the front.
     */
    public DeviceBase addDevice(DeviceBase dev) {
        synchronized (lock) {
            int idx = indexOfDevice(dev);
            if (idx < 0) {
                devices.add(0, dev);
                notifyDeviceAdded(dev);
                notifyListChanged(Arrays.asList(dev), ListChangeType.Add);
                return dev;
            } else {
                DeviceBase cur = devices.get(idx);
                mergeDevice(cur, dev);
                return cur;
            }
        }
    }

    /**
     * Unknown ids do nothing. For a center device, every remaining device whose center box has the
     * removed id has its center box cleared; those devices get no update event.
     */
    public void removeDevice(String id) {
        synchronized (lock) {
            int idx = indexOfId(id);
            if (idx >= 0) {
                DeviceBase device = devices.get(idx);
                devices.remove(idx);

                if (device.isCenterDevice()) {
                    // This runs after the removal, so the removed hub is not checked against
                    // itself. Sub-devices are matched by the id of their center box.
                    for (DeviceBase dev : devices) {
                        if (dev.getCenterBox() != null && TextUtils.equals(device.id, dev.getCenterBox().id)) {
                            dev.setCenterBox(null);
                        }
                    }
                }

                // Both events are raised after the list and sub-devices are already changed, so
                // listeners see the final state.
                notifyDeviceRemoved(device);
                notifyListChanged(Arrays.asList(device), ListChangeType.Remove);
            }
        }
    }

    /**
     * The change is applied to the stored device with the same id, not to the argument; if the id
     * is not stored, nothing is changed or notified.
     */
    public void setDeviceName(DeviceBase device, String name) {
        synchronized (lock) {
            int idx = indexOfDevice(device);
            if (idx < 0) {
                return;
            }

            DeviceBase dev = devices.get(idx);
            dev.name = name;

            notifyDeviceUpdated(dev);
        }
    }

    /**
     * Same lookup as setDeviceName: only the stored instance is changed and reported.
     */
    public void setDeviceNickName(DeviceBase device, String nickName) {
        synchronized (lock) {
            int idx = indexOfDevice(device);
            if (idx < 0) {
                return;
            }

            DeviceBase dev = devices.get(idx);
            dev.nickName = nickName;
            notifyDeviceUpdated(dev);
        }
    }

    /**
     * Returns a shallow copy, so callers can iterate while the list changes, but the device
     * objects are shared.
     */
    public List<DeviceBase> getDevices() {
        synchronized (lock) {
            return (List<DeviceBase>) devices.clone();
        }
    }

    /**
     * Matching uses center.equals on each device's center box; a null center gives a new empty
     * list.
     */
    public List<DeviceBase> getSubDevices(DeviceBase center) {
        if (center == null) {
            return new ArrayList<>();
        }

        ArrayList<DeviceBase> subs = new ArrayList<>(devices.size());
        synchronized (lock) {
            for (DeviceBase dev : devices) {
                if (center.equals(dev.getCenterBox())) {
                    subs.add(dev);
                }
            }
            return subs;
        }
    }

    /**
     * Finding the index and reading the element take the lock separately, so an unknown id gives
     * index -1 and getDeviceAt then returns null.
     */
    public DeviceBase getDevice(String id) {
        return getDeviceAt(indexOfId(id));
    }

    public boolean hasDevice(DeviceBase dev) {
        return dev != null && getDevice(dev.id) != null;
    }

    /**
     * Each filter method returns a new list of the shared device objects, in stored order.
     */
    public List<DeviceBase> getDevicesByProductId(int productId) {
        synchronized (lock) {
            ArrayList<DeviceBase> filteredDevices = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                DeviceBase dev = devices.get(i);
                if (productId == dev.productId) {
                    filteredDevices.add(dev);
                }
            }
            return filteredDevices;
        }
    }

    public List<DeviceBase> getDevicesByCategory(CategoryType category) {
        synchronized (lock) {
            ArrayList<DeviceBase> filteredDevices = new ArrayList<DeviceBase>();
            for (int i = 0; i < devices.size(); i++) {
                DeviceBase dev = devices.get(i);
                if (category == dev.category) {
                    filteredDevices.add(dev);
                }
            }
            return filteredDevices;
        }
    }

    /**
     * isAssignableFrom matches subclasses as well, so passing DeviceBase.class returns every
     * device.
     */
    public List<DeviceBase> getDevicesByClass(Class<? extends DeviceBase> cls) {
        synchronized (lock) {
            ArrayList<DeviceBase> filteredDevices = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                DeviceBase dev = devices.get(i);
                if (cls.isAssignableFrom(dev.getClass())) {
                    filteredDevices.add(dev);
                }
            }
            return filteredDevices;
        }
    }

    /**
     * Out-of-range indexes give null instead of throwing: -1 or devices.size() both return null.
     */
    public DeviceBase getDeviceAt(int i) {
        synchronized (lock) {
            return (i < 0 || i >= devices.size()) ? null : devices.get(i);
        }
    }

    /**
     * Only the All and Unknown categories are rejected; every other category, including ones added
     * later, counts as supported.
     */
    public boolean isSupportedDevice(DeviceBase device) {
        if (device == null) {
            return false;
        }
        switch (device.category) {
            case All:
            case Unknown:
                return false;
            default:
                return true;
        }
    }

    /**
     * Callers treat any negative result as "not stored".
     */
    public int indexOfId(String deviceId) {
        synchronized (lock) {
            return DevicesHelper.indexOfDeviceId(devices, deviceId);
        }
    }

    public int indexOfDevice(DeviceBase dev) {
        if (dev == null) {
            return -1;
        }
        synchronized (lock) {
            return DevicesHelper.indexOfDeviceId(devices, dev.id);
        }
    }

    /**
     * The copy is taken before clearing so the Remove event can name the devices that were
     * dropped, while the list it reports as current is empty.
     */
    public void clearDevices() {
        synchronized (lock) {
            List<DeviceBase> list = (List<DeviceBase>) devices.clone();
            devices.clear();
            notifyListChanged(list, ListChangeType.Remove);
        }
    }

    // ------------------+ listener manage +--------------------

    public void addDeviceAddedListener(DeviceAddListener l) {
        // A null listener or one already found by CollectionUtils.indexOf is not added again.
        synchronized (lock) {
            if (l != null && CollectionUtils.indexOf(addListeners, l) < 0) {
                addListeners.add(new WeakReference<DeviceAddListener>(l));
            }
        }
    }

    public void removeDeviceAddedListener(DeviceAddListener l) {
        synchronized (lock) {
            if (l != null) {
                int idx = CollectionUtils.indexOf(addListeners, l);
                // The bounds check guards the remove against an index outside the list.
                if (idx >= 0 && idx < addListeners.size()) {
                    addListeners.remove(idx);
                }
            }
        }
    }

    public void addDeviceRemovedListener(DeviceRemoveListener l) {
        synchronized (lock) {
            if (l != null && CollectionUtils.indexOf(removeListeners, l) < 0) {
                removeListeners.add(new WeakReference<DeviceRemoveListener>(l));
            }
        }
    }

    public void removeDeviceRemovedListener(DeviceRemoveListener l) {
        synchronized (lock) {
            if (l != null) {
                int idx = CollectionUtils.indexOf(removeListeners, l);
                if (idx >= 0 && idx < removeListeners.size()) {
                    removeListeners.remove(idx);
                }
            }
        }
    }

    public void addListChangeListener(ListChangeListener l) {
        synchronized (lock) {
            if (l != null && CollectionUtils.indexOf(changeListeners, l) < 0) {
                changeListeners.add(new WeakReference<ListChangeListener>(l));
            }
        }
    }

    public void removeListChangeListener(ListChangeListener l) {
        synchronized (lock) {
            if (l != null) {
                int idx = CollectionUtils.indexOf(changeListeners, l);
                if (idx >= 0 && idx < changeListeners.size()) {
                    changeListeners.remove(idx);
                }
            }
        }
    }

    public void addDeviceUpdatedListener(DeviceUpdateListener l) {
        synchronized (lock) {
            if (l != null && CollectionUtils.indexOf(updateListeners, l) < 0) {
                updateListeners.add(new WeakReference<DeviceUpdateListener>(l));
            }
        }
    }

    public void removeDeviceUpdatedListener(DeviceUpdateListener l) {
        synchronized (lock) {
            if (l != null) {
                int idx = CollectionUtils.indexOf(updateListeners, l);
                if (idx >= 0 && idx < updateListeners.size()) {
                    updateListeners.remove(idx);
                }
            }
        }
    }

    /**
     * Drops every listener at once; notifications already posted to the main handler still run.
     */
    public void clearListeners() {
        synchronized (lock) {
            changeListeners.clear();
            addListeners.clear();
            removeListeners.clear();
            updateListeners.clear();
        }
    }

    // ------------------------+ event notify +-----------------------

    private void notifyDeviceAdded(final DeviceBase dev) {
        if (dev == null) {
            return;
        }
        // Decides once per event whether to call listeners inline or post them; inline calls run
        // while the lock is still held.
        boolean sameThread = Looper.myLooper() == Looper.getMainLooper();
        for (int i = 0; i < addListeners.size(); i++) {
            // get() returns null once the listener has been collected, and such entries are
            // skipped.
            final DeviceAddListener listener = addListeners.get(i).get();
            if (listener != null) {
                if (sameThread) listener.onDeviceAdded(dev);
                else mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceAdded(dev);
                    }
                });
            }
        }
    }

    private void notifyDeviceRemoved(final DeviceBase dev) {
        if (dev == null) {
            return;
        }
        boolean sameThread = Looper.myLooper() == Looper.getMainLooper();
        for (int i = 0; i < removeListeners.size(); i++) {
            final DeviceRemoveListener listener = removeListeners.get(i).get();
            if (listener != null) {
                if (sameThread) listener.onDeviceRemoved(dev);
                else mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceRemoved(dev);
                    }
                });
            }
        }

    }

    /**
     * Unlike the other device notifiers, a null device is not filtered out here.
     */
    private void notifyDeviceUpdated(final DeviceBase dev) {
        boolean sameThread = Looper.myLooper() == Looper.getMainLooper();
        for (int i = 0; i < updateListeners.size(); i++) {
            final DeviceUpdateListener listener = updateListeners.get(i).get();
            if (listener != null) {
                if (sameThread) listener.onDeviceUpdated(dev);
                else mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceUpdated(dev);
                    }
                });
            }
        }
    }

    private void notifyListChanged(final List<DeviceBase> changedList, final ListChangeType type) {
        boolean sameThread = Looper.myLooper() == Looper.getMainLooper();
        // Each event carries its own snapshot of the list, so a posted callback sees the list as
        // it was when the event was raised, not after later changes.
        final List<DeviceBase> currentList = (List<DeviceBase>) devices.clone();
        for (int i = 0; i < changeListeners.size(); i++) {
            final ListChangeListener listener = changeListeners.get(i).get();
            if (listener != null) {
                if (sameThread) listener.onListChanged(currentList, changedList, type);
                else mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onListChanged(currentList, changedList, type);
                    }
                });
            }
        }
    }

    /**
     * An unknown id or a device without a remote channel is silently ignored; the new state
     * reaches no listener.
     */
    public void setDeviceOnline(String deviceId, DeviceConnectState state) {
        synchronized (lock) {
            int idx = DevicesHelper.indexOfDeviceId(devices, deviceId);
            if (idx < 0) {
                return;
            }
            DeviceBase dev = devices.get(idx);
            RemoteLink channel = dev.getRemoteChannel();
            if (channel == null) {
                return;
            }
            channel.setConnectState(state);

            // debug
            Logs.debug("DeviceDataSource", "dev#" + dev.id + "#" + dev.productId + ", #online#" + state);
        }
    }

    /**
     * Only the Remote adapter state is copied, and only onto devices already stored; ids not
     * stored are skipped, not added, and no event is raised.
     */
    public void updateRemoteConnectState(List<DeviceBase> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        synchronized (lock) {
            for (DeviceBase dev : list) {
                int idx = DevicesHelper.indexOfDeviceId(devices, dev.id);
                if (idx < 0) {
                    continue;
                }

                DeviceConnectState state = dev.getDeviceConnectState(AdapterType.Remote);
                DeviceBase curDev = devices.get(idx);
                curDev.setDeviceConnectState(AdapterType.Remote, state);
            }
        }
    }

    /**
     * Null or empty incoming names never overwrite a stored name. The Remote connect state is
     * always copied but is not counted as a change, so only a name or center-box change raises an
     * update event.
     */
    private void mergeDevice(DeviceBase oldDev, DeviceBase newDev) {
        boolean isChanged = false;
        if (!TextUtils.isEmpty(newDev.name) && !newDev.name.equals(oldDev.name)) {
            oldDev.name = newDev.name;
            isChanged = true;
        }

        DeviceConnectState remoteState = newDev.getDeviceConnectState(AdapterType.Remote);
        oldDev.setDeviceConnectState(AdapterType.Remote, remoteState);

        if (isCenterBoxChanged(oldDev, newDev)) {
            // The center box is looked up by id in the stored list so the device points at the
            // stored hub instance; if that hub is not stored, the center box becomes null.
            oldDev.setCenterBox(newDev.getCenterBox() == null ? null : getDevice(newDev.getCenterBox().id));
            isChanged = true;
        }

        if (isChanged) {
            Logs.debug("DeviceDataSource", "updateDevice:changed,newDev" + newDev
                    + " oldDev=" + oldDev);
            notifyDeviceUpdated(oldDev);
        }
    }

    /**
     * Both null means unchanged; otherwise the old box's equals decides, so old set and new null
     * counts as a change.
     */
    private boolean isCenterBoxChanged(DeviceBase oldDev, DeviceBase newDev) {
        return oldDev.getCenterBox() == null ? (newDev.getCenterBox() != null) :
                !oldDev.getCenterBox().equals(newDev.getCenterBox());
    }
}
