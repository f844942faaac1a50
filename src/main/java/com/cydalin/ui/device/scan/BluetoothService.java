/*
 * Runs as a foreground service that keeps trying to reach a door lock over Bluetooth. Each attempt
 * in connectLock re-reads the device list and picks the first lock that supports offline unlock
 * and has a serial. It then scans for that serial, but only when Bluetooth is on and no scan is
 * running. Attempts are triggered by a start command, by the adapter turning on, by device list
 * changes other than additions, and by a one-second retry after a failed connection. The first
 * successful validation in the service's life posts a position request for the lock.
 */
package com.cydalin.ui.device.scan;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.business.location.LocationHelper;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.service.ServiceUtils;
import com.cydalin.ui.device.scan.doorlock.AddBlueLockActivity;

import java.util.List;

public class BluetoothService extends Service implements BluetoothManager.ConnectionListener, IDeviceSourceOperation.ListChangeListener {
    private DoorLock doorLock;
    /**
     * Set true in onCreate and cleared on the first validation, so the position request in
     * onValidated happens at most once per service instance.
     */
    private boolean needsValidation;
    /**
     * Runs on the main looper, so retries and posted work happen on the UI thread; message what 0
     * means retry connectLock, and it is the only message this service sends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                connectLock();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.debug("BluetoothService", "BluetoothService onCreate: ");
        needsValidation = true;
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        BluetoothManager.getInstance().addListener(this);
        // The receiver only listens for adapter state changes, and the same instance must be
        // unregistered in onDestroy.
        registerReceiver(this.stateReceiver, createStateFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.debug("BluetoothService", "BluetoothService onDestroy: ");
        BluetoothManager.getInstance().removeListener(this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.ListChangeListener) this);
        unregisterReceiver(this.stateReceiver);
        // Drops any pending retry so connectLock does not run after the service is destroyed.
        handler.removeMessages(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.debug("BluetoothService", "BluetoothService onStartCommand: ");
        // The service is put in the foreground on every start command, before the connect attempt.
        ServiceUtils.startForegroundCompat(this);
        connectLock();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void loadDoorLock() {
        // Reset first so that if no matching lock remains in the list, connectLock sees null and
        // does not scan.
        doorLock = null;
        List<DeviceBase> deviceList = DeviceCenter.getInstance().getDevices();
        Logs.debug("BluetoothService", "BluetoothService initData: deviceList=" + deviceList);
        if (deviceList != null) {
            for (DeviceBase device : deviceList) {
                if (device != null && device instanceof DoorLock) {
                    DoorLock lock = (DoorLock) device;
                    // Only the first lock in list order that supports offline unlock and has a
                    // non-empty serial is kept; later matches are ignored.
                    if (lock.supportsOfflineUnlock() && !TextUtils.isEmpty(lock.devSn)) {
                        doorLock = lock;
                        break;
                    }
                }
            }
        }
    }

    private IntentFilter createStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        return filter;
    }

    private void connectLock() {
        loadDoorLock();
        // The isScanning check stops repeated triggers such as a start command, a list change or a
        // retry from starting overlapping scans.
        if (doorLock != null && BluetoothManager.getInstance().isBluetoothOn() && !BluetoothManager.getInstance().isScanning()) {
            Logs.debug("BluetoothService", "connectBLE: devSn=" + doorLock.devSn);
            BluetoothManager.getInstance().scan(doorLock.devSn);
        }
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.debug("BluetoothService", "BluetoothService onReceive---------");
            String action = intent.getAction();
            switch (action) {
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    // The default value 0 matches none of the adapter state constants, so a
                    // missing extra falls to the default branch and does nothing.
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Logs.debug("BluetoothService", "BluetoothService onReceive---------STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logs.debug("BluetoothService", "BluetoothService onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logs.debug("BluetoothService", "BluetoothService onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Logs.debug("BluetoothService", "BluetoothService onReceive---------STATE_ON");
                            // While the lock-adding screen is in front, the service does not start
                            // its own scan when Bluetooth comes on.
                            if (ActivityTracker.getInstance().getResumedActivity() instanceof AddBlueLockActivity) {
                                return;
                            }
                            connectLock();
                            break;
                        default:
                            break;
                    }
            }
        }
    };

    @Override
    public void onListChanged(List<DeviceBase> devices, List<DeviceBase> list, IDeviceSourceOperation.ListChangeType listChangeType) {
        Logs.debug("BluetoothService", "onDeviceListChanged: aDevices=" + devices + ", affectedDevs=" + list + ", changeType=" + listChangeType.name());
        // The enum name is compared as text; every change type whose name is not Add, for example
        // a removal, triggers a new attempt.
        if (!listChangeType.name().equals("Add")) {
            connectLock();
        }
    }

    @Override
    public void onScanFinish(boolean isSuccess) {
        Logs.debug("BluetoothService", "BluetoothService onScanFail: ");
    }

    @Override
    public void onScanStart() {
        Logs.debug("BluetoothService", "BluetoothService onConnected: ");
    }

    @Override
    public void onConnectFail() {
        Logs.debug("BluetoothService", "BluetoothService onDisconnect: ");
        // Retries one second later, but only while Bluetooth is on; with it off, the STATE_ON
        // broadcast starts the next attempt instead.
        if (BluetoothManager.getInstance().isBluetoothOn()) {
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    @Override
    public void onValidated() {
        Logs.debug("BluetoothService", "BluetoothService onValidateSuccess: ");
        // A successful validation cancels any pending retry.
        handler.removeMessages(0);
        if (needsValidation) {
            needsValidation = false;
            // Needs saved family info and a selected lock; the lock's id, not its serial, is
            // passed on as the sn argument.
            if ((FamilyManager.loadFamilyInfo() != null) && doorLock != null) {
                bindDeviceToFamily(doorLock.id);
            }
        }
    }

    @Override
    public void onValidateFail() {
        Logs.debug("BluetoothService", "BluetoothService onValidateFailed: ");
    }

    @Override
    public void onGpsStateChanged(boolean gpsEnabled) {
        Logs.debug("BluetoothService", "BluetoothService onGPSChange: " + gpsEnabled);
    }

    private void bindDeviceToFamily(final String sn) {
        // The request is posted to the main-thread handler rather than run inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocationHelper.getInstance().requestPosition(AppContext.getInstance().getApplication(), sn);
            }
        });
    }
}
