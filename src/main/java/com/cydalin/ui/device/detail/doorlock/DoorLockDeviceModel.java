/*
 * Keeps an ordered list of the door locks known to DeviceCenter and lets the detail screen step
 * through them one lock at a time. reloadDevices rebuilds the list on start and on add or remove
 * changes, keeping the earlier selection when that lock is still present. lockOff and lockOn move
 * the selection. selectDevice loads the chosen lock and its real-time status into the inherited
 * device and lockStatus fields. Each change reports the list size and an edge flag to the
 * presenter, which uses them to show or hide the arrows.
 */
package com.cydalin.ui.device.detail.doorlock;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.util.DeviceSortHelper;

import java.util.ArrayList;
import java.util.List;

public class DoorLockDeviceModel extends DoorLockModelImpl
        implements IDeviceSourceOperation.DeviceAddListener, IDeviceSourceOperation.ListChangeListener {
    /**
     * Lock ids in display order; currentIndex points into this list and stays 0 when it is empty.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    private int currentIndex = 0;

    public DoorLockDeviceModel(String deviceId) {
        super(deviceId);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The casts pick the overload for each listener interface; onStop removes both
        // registrations again.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        reloadDevices();
    }

    @Override
    public void onStop() {
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        super.onStop();
    }

    /**
     * Steps forward, stopping at the last lock, and reports false there and null elsewhere. For
     * example, three locks at index 1 move to index 2 and send onLockStatus(3, false), which hides
     * the next arrow. Relies on deviceIds holding at least one id.
     */
    @Override
    public void lockOff() {
        if (deviceIds.size() == 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
            if (currentIndex >= deviceIds.size()) {
                currentIndex = deviceIds.size() - 1;
            }
        }
        selectDevice(deviceIds.get(currentIndex));
        presenter.onLockStatus(deviceIds.size(), currentIndex == deviceIds.size() - 1 ? false : null);
    }

    /**
     * Steps back, stopping at index 0, and reports true there and null elsewhere, so the presenter
     * hides the previous arrow at the first lock.
     */
    @Override
    public void lockOn() {
        if (deviceIds.size() == 1) {
            currentIndex = 0;

        } else {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }
        selectDevice(deviceIds.get(currentIndex));
        presenter.onLockStatus(deviceIds.size(), currentIndex == 0 ? true : null);
    }

    private void reloadDevices() {
        List<DeviceBase> locks = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        DeviceSortHelper.getInstance().sortList(locks, false);

        // The id at the old index is read before clearing, so the same lock can be found again
        // after the rebuild.
        String lastDeviceId = null;
        if (!deviceIds.isEmpty()) {
            lastDeviceId = deviceIds.get(currentIndex);
            deviceIds.clear();
        }
        if (!CollectionUtils.isEmpty(locks)) {
            for (DeviceBase device : locks) {
                // Only DoorLock instances are kept, even though the query was already by class.
                if (device instanceof DoorLock) {
                    deviceIds.add(device.id);
                }
            }
        }

        // keep the previously selected lock if it is still present
        if (!deviceIds.isEmpty()) {
            if (TextUtils.isEmpty(lastDeviceId)) {
                currentIndex = 0;
                selectDevice(deviceIds.get(0));
            } else {
                currentIndex = deviceIds.indexOf(lastDeviceId);
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                selectDevice(deviceIds.get(currentIndex));
            }
        } else {
            currentIndex = 0;
            selectDevice(null);
        }
        // Edge flag: true at index 0 (also when the list is empty), false at the last index, null
        // in between. A single lock gives true because the index-0 test runs first.
        Boolean last = null;
        if (currentIndex == 0 || deviceIds.isEmpty()) {
            last = true;
        } else if (currentIndex == deviceIds.size() - 1) {
            last = false;
        }

        presenter.onLockStatus(deviceIds.size(), last);
    }

    /**
     * Anything other than a DoorLock, including a failed lookup, becomes an UnknownDevice with no
     * lock status, so device is not left null here.
     */
    private void selectDevice(String lastDeviceId) {
        device = DeviceCenter.getInstance().getDevice(lastDeviceId);
        if (device instanceof DoorLock) {
            lockStatus = (LockStatusResPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
        } else {
            device = new UnknownDevice("err", -1);
            lockStatus = null;
        }
    }

    /**
     * 设备添加结果通知
     */
    @Override
    public void onDeviceAdded(DeviceBase device) {
        if (this.device != null && device != null
                && this.device.id.equals(device.id)) {
            presenter.refreshState();
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> deviceSrcList, List<DeviceBase> deviceDstList, IDeviceSourceOperation.ListChangeType type) {
        Logs.error("1718", "DoorLockHomeTabModel == " + type);
        // Only Add and Remove rebuild the list, but every change type is still forwarded to the
        // presenter.
        switch (type) {
            case Remove:
            case Add:
                reloadDevices();
                break;
        }
        presenter.onDeviceListChanged(deviceSrcList, deviceDstList, type);
    }
}
