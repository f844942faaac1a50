/*
 * Keeps the latest real-time status of one door lock and passes that lock's device events on to
 * registered DoorLockStateListener objects. init binds the singleton to a lock, registers with
 * DeviceCenter, seeds the status from the lock's cached value and starts a fresh query. destroy
 * undoes all of that, and init does nothing again until destroy has run. Events are filtered by
 * the lock's id. Connection changes also start or stop a timer task that calls queryAuthTicket
 * while the lock is reached only remotely. Listeners are held weakly, and collected ones are
 * skipped.
 */
package com.cydalin.ui.doorlock.connect;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.interfaces.DoorLockStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 门锁管理类。
 */
public class DoorLockStatusManager
        implements DeviceEvents.StateListener, DeviceEvents.AttributeListener, DeviceEvents.StatusListener {
    private static final String TAG = "c";

    /**
     * True between a successful init and destroy; it stops init from binding a second lock.
     */
    private boolean initialized;
    private DoorLock doorLock;
    private LockStatusResPayload status;

    /**
     * In-flight flag for queryStatus. It is null outside init and destroy, which queryStatus also
     * treats as not ready.
     */
    private AtomicBoolean querying;

    /**
     * Null before init and after destroy, so addListener must only be called while initialized.
     * Collected references are skipped when events are sent but are never removed.
     */
    private ArrayList<WeakReference<DoorLockStateListener>> listeners;

    private DoorLockStatusManager() {

    }

    private static class SingletonHolder {
        private static final DoorLockStatusManager INSTANCE = new DoorLockStatusManager();
    }

    public static DoorLockStatusManager getInstance() {
        return DoorLockStatusManager.SingletonHolder.INSTANCE;
    }

    public void init(String deviceId) {
        if (this.initialized) {
            Logs.debug(TAG, "DoorLockStatusManager mIsInit return");
            return;
        }

       // A missing device or a non-lock device leaves the manager uninitialized, so init can be
       // called again later.
       DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if(!(device instanceof DoorLock))
            return ;

        this.initialized = true;

        this.doorLock = (DoorLock) device;

        this.querying = new AtomicBoolean(false);

        this.listeners = new ArrayList<>(10);

        DeviceCenter.getInstance().addOnRealtimeStateListener(this);

        DeviceCenter.getInstance().addOnConnectionChangeListener(this);

        DeviceCenter.getInstance().addOnDeviceDataListener(this);

        // Runs after doorLock is set, because every timer condition reads it.
        updateAliveTimer();

        // The cached status gives getStatus a value until the query below returns.
        this.status = (LockStatusResPayload) this.doorLock.transformRealTimeStatus(this.doorLock.getRealTimeStatus());

        queryStatus();

        Logs.debug(TAG, "DoorLockStatusManager init suc");
    }

    public void destroy() {
        this.initialized = false;
        this.doorLock = null;
        this.status = null;
        this.querying = null;

        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceDataListener(this);

        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }

        // The task is cancelled here, and the Timer's thread is stopped before it is dropped.
        cancelAliveTimer();
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
        Logs.debug(TAG, "DoorLockStatusManager destroy");
    }

    public void addListener(DoorLockStateListener listener) {
        if (listener == null) {
            return;
        }

        // Duplicates are ignored, so a listener added twice is still notified once per event.
        int index = CollectionUtils.indexOf(this.listeners, listener);
        if (index >= 0) {
            return;
        }

        this.listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(DoorLockStateListener listener) {
        if (listener == null) {
            return;
        }

        int index = CollectionUtils.indexOf(this.listeners, listener);
        if (index >= 0 && index < this.listeners.size()) {
            this.listeners.remove(index);
        }
    }

    public void queryStatus() {
        // One query at a time: a call made while a query is in flight, or while uninitialized, is
        // dropped rather than queued.
        if (this.doorLock == null || this.querying == null || this.querying.get()) {
            Logs.debug(TAG, "queryStatus err");
            return;
        }

        Logs.debug(TAG, "queryStatus start");
        this.querying.set(true);
        this.doorLock.queryRealTimeStatus(new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object object) {
                handleQueryResult(status, (String) object);
            }

            public void handleQueryResult(int status, String realTimeStatus) {
                Logs.debug(TAG, "queryStatus status == " + status);
                // The manager may have been destroyed while the query ran, so the fields are
                // checked again before use.
                if (DoorLockStatusManager.this.querying != null) {
                    DoorLockStatusManager.this.querying.set(false);
                }
                if (DoorLockStatusManager.this.doorLock == null) {
                    return;
                }

                // Only a 200 with a non-empty string (the status payload)
                // replaces status; failures keep the old value. No listeners are notified here.
                if (status == 200 && !TextUtils.isEmpty(realTimeStatus)) {
                    DoorLockStatusManager.this.status = (LockStatusResPayload)
                            DoorLockStatusManager.this.doorLock.transformRealTimeStatus(realTimeStatus);
                }
            }
        });
    }

    private Timer timer;
    private AliveTimerTask aliveTask;

    /**
     * The task runs only while a family is loaded, the lock supports offline unlock, BLE is down
     * and the remote connection is up; any other combination cancels it.
     */
    private void updateAliveTimer() {
        if (doorLock == null || FamilyManager.loadFamilyInfo() == null || !doorLock.supportsOfflineUnlock()
                || doorLock.isBLEConnected() || !doorLock.isRemoteConnected()) {
            cancelAliveTimer();
            return;
        }

        // An existing task is left alone, so repeated connection events do not stack schedules.
        // The task first fires after 500 ms and then every 15000 ms, and the Timer's thread is
        // reused until destroy.
        if (aliveTask == null) {
            Logs.debug(TAG, "start AliveTimerTask");
            aliveTask = new AliveTimerTask();
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(aliveTask, 500, 15000);
        }
    }

    /**
     * Cancels only the task; the Timer's thread keeps running until destroy.
     */
    private void cancelAliveTimer() {
        if (aliveTask != null) {
            aliveTask.cancel();
            aliveTask = null;
            Logs.debug(TAG, "cancelAliveTimerTask");
        }
    }

    /**
     * Runs on the Timer's thread, not the main thread. The field is copied to a local so that a
     * destroy between the check and the call cannot null it. The cast requires the lock to be a
     * DoorLockV4.
     */
    private class AliveTimerTask extends TimerTask {
        @Override
        public void run() {
            Logs.debug(TAG, "AliveTask running");
            DoorLock lock = doorLock;
            if (lock != null) {
                ((DoorLockV4) lock).queryAuthTicket(null);
            }
        }
    }


    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null whenever no lock is bound.
     */
    public LockStatusResPayload getStatus() {
        if (this.doorLock == null) {
            Logs.debug(TAG, "getStatus DoorLock is null");
            return null;
        }
        return status;
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String status, List<String> modelIds) {
        if (monitor == null || monitor.device == null
                || doorLock == null || doorLock.id == null
                || !doorLock.id.equals( monitor.device.id)) {
            return;
        }

        Logs.debug(TAG, "onRealTimeState == " + status);

        // The stored status is replaced before listeners run, so a getStatus call inside a
        // callback already sees the new value.
        this.status = (LockStatusResPayload) this.doorLock.transformRealTimeStatus(status);

        for (WeakReference<DoorLockStateListener> reference : listeners) {
            DoorLockStateListener listener = reference.get();
            if (listener == null) {
                continue;
            }
            listener.onDeviceStatusChanged(this.status, modelIds);
        }
    }

    @Override
    public void onStateChanged(DeviceMonitor monitor, DeviceConnectState state, String message, Querying.QueryResultType resultType) {
        Logs.debug(TAG, "onConnectionChanged == " + state);
        // monitor and monitor.device must be non-null here, because they are dereferenced without
        // a check.
        if (doorLock == null || !monitor.device.id.equals(doorLock.id)) {
            return;
        }

        // Every connection change for this lock re-evaluates whether the timer task should run.
        updateAliveTimer();
        // Example: a Bluetooth lock reported Disconnected is passed on as Sleep. Any lock with BLE
        // up is passed on as Connected whatever was reported, because that check runs last.
        if (this.doorLock.isBluetoothLock()) {
            if(state == DeviceConnectState.Disconnected)
                state = DeviceConnectState.Sleep;
        }

        if(this.doorLock.isBLEConnected())
            state = DeviceConnectState.Connected;

        for (WeakReference<DoorLockStateListener> reference : listeners) {
            DoorLockStateListener listener = reference.get();
            if (listener == null) {
                continue;
            }
            listener.onConnectStateChanged(state);
        }
    }

    @Override
    public void onAttributeChanged(DeviceMonitor monitor, List<String> modelIds) {
        // Events with null or empty modelIds are not passed on.
        if (doorLock == null || !monitor.device.id.equals(doorLock.id) || !CollectionUtils.isNotEmpty(modelIds)) {
            return;
        }

        for (WeakReference<DoorLockStateListener> reference : listeners) {
            DoorLockStateListener listener = reference.get();
            if (listener == null) {
                continue;
            }

            listener.onDeviceListChanged(modelIds);
        }
    }
}
