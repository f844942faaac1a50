/*
 * Keeps a process-wide registry of device slots keyed by device ID. Each slot holds the
 * DeviceMonitors attached to that device and an optional online-state listener. forId looks up or
 * creates a slot in the shared static list. updateAllOnline marks at most one ID online, marks the
 * rest offline and notifies each listener. releaseAll empties every slot and the registry itself.
 */
package com.cydalin.spotmau.coredev.devmgr;

import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备插槽.代表具体的设备,持有该设备的监听者对象.
 */
public class DeviceSlot implements MonitorHolder {
    static ArrayList<DeviceSlot> allSlots = new ArrayList<>(3);
    /**
     * Shared slot returned for a null ID. It is never added to allSlots, and updateOnline returns
     * early for it because its id is null.
     */
    static DeviceSlot nullSlot = new DeviceSlot(null);

    public String id;               // 设备ID,也就是插在插槽上的设备ID.

    public boolean online;          // 在线状态

    private ArrayList<DeviceMonitor> monitors = new ArrayList<>();
    private StateChangeListener listener;

    private DeviceSlot(String id) {
        this.id = id;
    }

    /**
     * Does a linear search by ID and appends a new slot on a miss, so repeated calls with the same
     * ID return the same instance.
     */
    public static DeviceSlot forId(String strId) {
        if (strId == null)
            return nullSlot;

        int slotIndex = indexOfId(strId);
        if (slotIndex < 0) {
            DeviceSlot slot = new DeviceSlot(strId);
            allSlots.add(slot);
            return slot;
        } else {
            return allSlots.get(slotIndex);
        }
    }

    /**
     * 更新一个设备在线状态,并告知监听者.
     *
     * @param onlineId 在线的设备ID.NULL说明全部离线.
     */
    public static void updateAllOnline(String onlineId) {
        // With a null onlineId every slot goes offline; otherwise only the slot whose id equals it
        // ends up online.
        for (DeviceSlot slot : allSlots) {
            slot.updateOnline(onlineId);
        }
    }

    public void updateOnline(String onlineId) {
        if (this.id == null)
            return;

        // The listener fires on every call, even when the online flag did not change.
        this.online = this.id.equals(onlineId);
        if (listener != null) {
            listener.onStateChanged(this, online);
        }
    }

    public static void releaseAll() {
        for (DeviceSlot slot : allSlots) {
            slot.release();
        }

        // Holders that kept a released slot can still use it, but later forId calls create fresh
        // slots for the same IDs.
        allSlots.clear();
    }

    private void release() {
        this.monitors.clear();
        this.listener = null;
    }

    public String getId() {
        return id;
    }

    public void addMonitor(DeviceMonitor mc) {
        if (mc == null)
            return;

        // Monitors are unique by getId(). A second monitor with an ID already present is ignored,
        // while a monitor whose getId() is null never matches and is always appended.
        int monitorId = indexOfMonitor(mc.getId());
        if (monitorId < 0) {
            this.monitors.add(mc);
        }
    }

    public void removeMonitor(String mcId) {
        int index = indexOfMonitor(mcId);
        if (index >= 0) {
            this.monitors.remove(index);
        }
    }

    @Override
    public List<DeviceMonitor> getMonitors() {
        // Returns a shallow copy, so callers can iterate it while monitors are added or removed.
        return (List<DeviceMonitor>) monitors.clone();
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    private static int indexOfId(String strId) {
        if (strId == null) {
            return -1;
        }

        int dsCount = allSlots.size();

        for (int i = 0; i < dsCount; i++) {
            String strIdItem = allSlots.get(i).getId();
            if (strId.equals(strIdItem)) {
                return i;
            }
        }

        return -1;
    }

    private int indexOfMonitor(String mcId) {
        if (mcId == null) {
            return -1;
        }

        int dsCount = monitors.size();

        for (int i = 0; i < dsCount; i++) {
            String mcIdItem = monitors.get(i).getId();
            if (mcId.equals(mcIdItem)) {
                return i;
            }
        }

        return -1;
    }
}
