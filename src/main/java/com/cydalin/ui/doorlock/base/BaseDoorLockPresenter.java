/*
 * Serves as the data side of a BaseMvpPresenter: it finds the DoorLock named by the intent's
 * deviceId, uses the shared DoorLockStatusManager for status, and forwards its listener callbacks
 * to the presenter given to setView. It remembers whether the manager was already initialized, so
 * that releaseListener removes only its listener in that case and destroys a manager it
 * initialized itself.
 */
package com.cydalin.ui.doorlock.base;

import android.content.Intent;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.ui.doorlock.connect.DoorLockStatusManager;
import com.cydalin.ui.doorlock.interfaces.DoorLockStateListener;

import java.util.List;

public abstract class BaseDoorLockPresenter implements DoorLockStateListener {
    protected DoorLock doorLock;
    protected BaseMvpPresenter view;
    private DoorLockStatusManager settingHelper;
    private boolean isRegistered;
    public BaseDoorLockPresenter(Intent intent) {
        if (intent != null) {
            String id = intent.getStringExtra("deviceId");
            DeviceBase gw = DeviceCenter.getInstance().getDevice(id);
            if (gw instanceof DoorLock) {
                doorLock = (DoorLock) gw;
            }
        }
        // With no intent, an unknown id or a device that is not a DoorLock, the manager is never
        // set; settingHelper is non-null exactly when doorLock is.
        if(doorLock == null) {
            return;
        }
        settingHelper = DoorLockStatusManager.getInstance();
        isRegistered = settingHelper.isInitialized();
        if(!isRegistered) {
            settingHelper.init(doorLock.id);
        }

    }

    public void setView(BaseMvpPresenter view) {
        this.view = view;
    }

    public DoorLock getDoorLock() {
        return doorLock;
    }

    public boolean hasDoorLock(){
        return doorLock !=null;
    }

    public void clearLockCode() {
        // Needs a lock, so call only when hasDoorLock is true; a null code is what hasLockCode
        // reads as no code.
        doorLock.setLockCode(null);
    }

    /**
     * @return 当前设备信息
     */
    public LockStatusResPayload getDeviceInfo() {
        LockStatusResPayload data = null;
        if(settingHelper != null) {
            data = settingHelper.getStatus();
        }
        return data;
    }

    /**
     * 注册门锁状态监听。
     */
    public void attachListener() {
        // Unlike the other methods this has no null check, so it relies on hasDoorLock having been
        // true.
        settingHelper.addListener(this);
    }

    /**
     * 查询门锁当前状态。
     */
    public void detachListener() {
        // Only requests a status query; the listener stays registered until releaseListener.
        if(settingHelper != null) {
            settingHelper.queryStatus();
        }
    }

    public void releaseListener() {
        if(settingHelper == null) return;
        // 状态管理器已由别处初始化时只移除监听，否则直接销毁
        if(isRegistered) {
            settingHelper.removeListener(this);
        } else {
            settingHelper.destroy();
        }
    }

    @Override
    public void onDeviceStatusChanged(LockStatusResPayload data, List<String> changedList) {
        // Callbacks arriving before setView, or with no view, are dropped.
        if(view != null) {
            view.onDeviceStatusChanged(data, changedList);
        }
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        if(view != null) {
            view.onConnectStateChanged(state);
        }
    }

    @Override
    public void onDeviceListChanged(List<String> changedList) {
        if(view != null) {
            view.onDeviceListChanged(changedList);
        }
    }
}
