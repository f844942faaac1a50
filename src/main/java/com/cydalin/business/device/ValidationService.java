/*
 * Runs as a started foreground service that takes the first CBox DeviceCenter lists, checks
 * whether the app or the CBox firmware needs an upgrade, broadcasts what it finds and then stops
 * itself. onStartCommand binds the CBox and starts a FirmwareCheckThread. The thread first
 * inspects the box's real-time status for the app version and otherwise polls the firmware version
 * every five seconds. The thread reports back at most once through onCboxVerGot, which sends the
 * upgrade broadcast and calls stopSelf. Listeners registered in onCreate restart the thread when
 * the bound CBox reconnects and stop it when the box disconnects or is removed; onDestroy
 * unregisters them and stops the thread.
 */
package com.cydalin.business.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.cydalin.business.device.validation.UpgradeValidator;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxStatusPayload;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.service.ServiceUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used to check CBox Information by reqFirmwareVer method.
 * use for obtain the CBox information
 */
public class ValidationService extends Service implements CBoxVerifyListener, IDeviceSourceOperation.DeviceRemoveListener, DeviceEvents.StateListener {
    /**
     * Worker for the current check; replaced by startChecking, and stopped and cleared by
     * onDestroy and onDeviceRemoved.
     */
    private FirmwareCheckThread checkThread;

    /**
     * CBox chosen by findCBox; it stays null until onStartCommand finds one, and both device
     * listeners ignore events while it is null.
     */
    private CBox cbox = null;
    private static final String TAG = "ValidationService";

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.debug(TAG, "onCreate:");
        // onCreate runs once per service instance, so repeated start commands do not add the
        // service to DeviceCenter twice.
        registerListeners();
    }

    private void startChecking() {
        // A Thread object can be started only once, so any earlier worker is stopped and a fresh
        // one is built on each call.
        if (checkThread != null) {
            checkThread.stopCheck();

        }

        checkThread = new FirmwareCheckThread(cbox, this);
        checkThread.startCheck();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceUtils.startForegroundCompat(this);
        // Without a ready application context there is nothing to check, so the service ends at
        // once.
        if (!AppContext.getInstance().isReady()) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // findCBox also stores the device in cbox, which startChecking hands to the worker.
        boolean boundCbox = findCBox();
        Logs.debug(TAG, "onStartCommand:" + boundCbox);
        if (boundCbox) {
            startChecking();
        } else {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it.
        return START_NOT_STICKY;
    }

    /**
     * 注册监听器
     */
    private void registerListeners() {
        DeviceCenter.getInstance().addOnConnectionChangeListener((DeviceEvents.StateListener) this);
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceRemoveListener) this);
    }

    /**
     * 解除监听器
     */
    private void unregisterListeners() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener((DeviceEvents.StateListener) this);
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceRemoveListener) this);
    }


    @Override
    public void onStateChanged(DeviceMonitor deviceMonitor,
                                     DeviceConnectState state,
                                     String cause,
                                     Querying.QueryResultType queryMode) {
        // Events arrive for every device DeviceCenter monitors; incomplete ones, and any that
        // arrive before a CBox is bound, are dropped.
        if(deviceMonitor == null || cbox == null ||
                deviceMonitor.device == null || deviceMonitor.device.id == null) {
            return;
        }
        Logs.debug(TAG, "target:" + deviceMonitor + "state:" + state);
        if (cbox.id.equals(deviceMonitor.device.id)) {
            // A reconnect starts a fresh check only when no worker is running; any other state,
            // including a null one, stops the worker so it does not poll an offline box.
            if (state != null && state == DeviceConnectState.Connected) {
                Logs.debug(TAG, "init cbox");
                if (checkThread == null || !checkThread.running.get()) {
                    startChecking();
                }
            } else {
                if (checkThread != null) {
                    checkThread.stopCheck();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Logs.debug(TAG, "onDestroy");
        unregisterListeners();
        if (checkThread != null) {
            checkThread.stopCheck();
            checkThread = null;
        }
        super.onDestroy();
    }

    /**
     * Only the first entry of DeviceCenter's CBox list is used; a null or empty list, or a first
     * entry that is not a CBox, returns false and leaves cbox unchanged.
     */
    private boolean findCBox() {
        List<DeviceBase> categoryList = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if (null == categoryList || categoryList.isEmpty()) {
            return false;
        }

        DeviceBase curCBox = categoryList.get(0);
        if (curCBox != null && curCBox instanceof CBox) {
            cbox = (CBox) curCBox;
            return true;
        }
        return false;
    }

    @Override
    public void onCboxVerGot(CBox cbox, String ver, int type) {
    	Logs.debug(TAG, "onCboxVerGot:" + ver + " tyep:" + type);
    	// Type 0 carries a firmware version, which UpgradeValidator checks before the broadcast
    	// goes out with the box ID; type 1 means the box needs a newer app, and the callers pass a
    	// null version with it.
    	if(type == 0){
    		if(UpgradeValidator.isCboxNeedUpgrade(this, ver)){
                        UpgradeValidator.sendCboxUpgradeBroadcast(this, cbox.id, ver);
                }
    	}else if(type ==1){//app more
    		UpgradeValidator.sendAppUpgradeBroadcast(this, ver);
    	}
    	// Any result, including an unknown type, ends the service, and onDestroy then unregisters
    	// the listeners and stops the worker.
    	stopSelf();
    }

    @Override
    public void onDeviceRemoved(DeviceBase hdl) {
    	Logs.debug(TAG, "onDeviceRemoved:" + hdl);
    	if(cbox == null || hdl == null || cbox.id== null || hdl.id== null){
    		return;
    	}
        // Only the worker is dropped; cbox is kept, so a later Connected event for the same ID
        // starts a new check.
        if(cbox.id.equals(hdl.id)){
        	if(this.checkThread != null){
                    checkThread.stopCheck();
                    checkThread = null;
                }
        }
    }


    /**
     * Polling worker that loops until running is cleared, either by stopCheck or by a call that
     * delivers a result.
     */
    public static class FirmwareCheckThread extends Thread {
        /**
         * elapsedRealtime of the last firmware request; -1 lets the first request go out at once.
         */
        private long lastCheckTime = -1;
        private CBoxVerifyListener listener;
        private CBox cbox;
        /**
         * running gates the loop, pendingRetry moves the worker from the status phase to firmware
         * polling, and needsStatusQuery makes the status check happen once per start.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        private AtomicBoolean pendingRetry = new AtomicBoolean(false);
        private AtomicBoolean needsStatusQuery = new AtomicBoolean(false);

        /**
         * Count of failed firmware replies; the reply callback writes it and the loop reads it,
         * hence volatile.
         */
        private volatile int retryCount = 0;

        private static final int RETRY_INTERVAL_MS = 5000;
        private static final int MAX_RETRY_COUNT = 10;

        /**
         * FirmwareCheckThread is used for checking the cbox and application versions.
         * params cbox device of cbox
         * params cboxVerifyListener listener
         */

        public FirmwareCheckThread(CBox cbox, CBoxVerifyListener listener) {
            this.cbox = cbox;
            this.listener = listener;
        }

        /**
         * The phase flags are reset before start() so that run() begins with the status check.
         */
        public void startCheck() {
            if (!running.get()) {
                running.set(true);
                pendingRetry.set(false);
                needsStatusQuery.set(true);
                start();
                retryCount = 0;
            }
        }

        /**
         * interrupt wakes the worker from its five-second sleep, so it sees running cleared
         * without waiting out the interval.
         */
        public void stopCheck() {
            if (running.get()) {
                running.set(false);
                interrupt();
            }
        }

        @Override
        public void run() {
            // While neither flag is set, the loop keeps re-testing them until a status callback
            // sets pendingRetry or stopCheck ends it.
            while (running.get()) {
                if (cbox == null) {
                    Logs.debug(TAG, "cbox is null");
                    running.set(false);
                    return;
                }
                if (needsStatusQuery.get()) {
                    checkDeviceStatus(); // check cbox status
                    needsStatusQuery.set(false);
                }
                if (pendingRetry.get()) { // get cbox status check
                    long now = SystemClock.elapsedRealtime();
                    if (lastCheckTime < 0 || (now - lastCheckTime) > RETRY_INTERVAL_MS) { // every 5s one retry
                        Logs.debug(TAG, "check:" + retryCount);
                        // Requests go out while retryCount is 0 to 10; once the eleventh failed
                        // reply makes it 11, the next pass reports a null version with type 0 and
                        // stops.
                        if (retryCount <= MAX_RETRY_COUNT) {
                            requestFirmwareVersion(); // request firmware version
                        } else {
                            if (listener != null) {
                                listener.onCboxVerGot(cbox, null, 0); // call back cbox information
                                listener = null; // don't call it again.
                            }
                            stopCheck();
                        }

                        try {
                            // An interrupt from stopCheck cuts the sleep short, and the while test
                            // then exits because running is already false.
                            Thread.sleep(RETRY_INTERVAL_MS); // every 5s checking.
                        } catch (InterruptedException e) {
                            Logs.error(TAG, "cboxthread error" + e.getMessage());
                        }
                    }
                }
            }
        }

        private void checkDeviceStatus() {
            // The status DeviceCenter has cached is tried first, so no query goes to the box when
            // the status is already known.
            CBoxStatusPayload payload = (CBoxStatusPayload) cbox.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(cbox.id));
            if (payload == null) {// 如果没有设备实时状态
                // queryStatus answers asynchronously; pendingRetry stays false until its callback
                // decides, so firmware polling waits for it.
                queryStatus(0);
            } else {
                // Only server type 1 checks the app version from the cached status; other types go
                // straight to firmware polling.
                if (1 == AppContext.getInstance().getAppConfig().getServerType()) {// 仅在该服务器类型下判断app版本号
                    if (UpgradeValidator.isAppNeedUpgrade(payload.dep_app_ver)) {
                        if (listener != null) {
                            listener.onCboxVerGot(cbox, null, 1); // call back cbox information
                            listener = null; // don't call it again.
                        }
                        pendingRetry.set(false);
                        stopCheck();
                    } else {
                        pendingRetry.set(true);
                    }
                } else {
                    pendingRetry.set(true);
                }
            }
        }

        private void queryStatus(final int count) {
            // count is the number of failed queries: attempts 0, 1 and 2 are made, and a third
            // failure moves on to firmware polling without an app check.
            if (count > 2) {
                pendingRetry.set(true);
                return;
            }

            // An offline box cannot answer, so the whole check ends instead of retrying.
            if (!cbox.isRemoteConnected()) {
                stopCheck();
                return;
            }
            cbox.queryRealTimeStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    handleStatusResult(status, data);
                }

                public void handleStatusResult(int status, String data) {
                    Logs.debug(TAG, "query status:" + status + " data:" + data);
                    // Anything other than a 200 with data counts as a failure and is retried with
                    // count + 1.
                    if (200 == status && data != null) {
                        CBoxStatusPayload payload = (CBoxStatusPayload) cbox.transformRealTimeStatus(data);

                        // A status whose app version needs no upgrade, or one that fails to parse,
                        // falls through to firmware polling.
                        if (cbox != null && payload != null && UpgradeValidator.isAppNeedUpgrade(payload.dep_app_ver)) {

                            if (listener != null) {
                                listener.onCboxVerGot(cbox, null, 1); // call back cbox information
                                listener = null; // don't call it again.
                            }
                            pendingRetry.set(false);
                            stopCheck();
                        } else {
                            pendingRetry.set(true);
                        }
                    } else {
                        queryStatus(count + 1);

                    }
                }
            });
        }

        private void requestFirmwareVersion() {
            if (!cbox.isRemoteConnected()) {
                stopCheck();
                return;
            }
            // The time is stamped before the call, so the loop's five-second gap counts from the
            // request and not from the reply.
            lastCheckTime = SystemClock.elapsedRealtime();
            cbox.reqFirmwareVer("firmware", new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String ver) {
                    handleVersionResult(status, ver);
                }

                public void handleVersionResult(int status, String ver) {
                    Logs.debug(TAG, "reqVer cbox:" + cbox + "status:" + status + "data:" + ver);
                    // A 200 with a version is final: it goes to the listener and the worker stops;
                    // any other reply only raises retryCount, and the loop's timer sends the next
                    // request.
                    if (200 == status && ver != null) {
                        if(listener != null){
                            listener.onCboxVerGot(cbox, ver, 0); // call back cbox information
                            listener = null; // don't call it again.
                        }

                        stopCheck();
                    } else {
                        retryCount++;
                    }
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service; clients cannot bind to it.
        return null;
    }

}
