/*
 * Finds a lock over Bluetooth LE, connects to it and runs a key handshake before reporting it
 * usable, then sends encrypted data and firmware-upgrade commands to it. A scan filters
 * advertisements by name prefix and by the SN carried in a type-255 advertising field. A match
 * stops the scan and connects. When the link is ready, requestPassword fetches an encrypted
 * password from the server, uses it as the key for a request to the lock, and keeps the key
 * returned in the lock's reply as dsk. State lives in fields and atomic flags shared by the scan,
 * connection and timer callbacks; listener calls are posted to the main looper, and scan and
 * handshake failures are retried a bounded number of times.
 */
package com.cydalin.spotmau.coredev.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.bluetooth.BluetoothHelper;
import com.cydalin.bluetooth.callback.BleCallback;
import com.cydalin.bluetooth.callback.ScanListener;
import com.cydalin.bluetooth.util.AdvDataParser;
import com.cydalin.bluetooth.util.ByteUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.DskResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuFileInfoResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuFlagResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuInfoResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuPkgReqPayload;
import com.cydalin.spotmau.coredev.coap.message.MucNotificationResPayload;
import com.cydalin.spotmau.coredev.coap.message.OtaNotificationReqPayload;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.bluetooth.BluetoothAdapter2;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.main.AppContext;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton around the shared BluetoothHelper. It scans for a lock by name prefix and advertised SN,
 * connects, then runs a second handshake: it fetches an encrypted password, exchanges it for a DSK
 * and only then reports the lock as validated. Listener callbacks are posted to the main looper.
 */
@SuppressWarnings("unchecked")
public class BluetoothManager implements LocationHelper.Listener {

    /**
     * Shared helper that does the actual scanning, connecting and data transfer; it is static but
     * assigned in the private constructor, so it exists once the singleton is created.
     */
    private static BluetoothHelper manager;

    /**
     * An advertised device name must start with one of these two prefixes before its advertising
     * data is examined.
     */
    private String bleNamePrefix = "SPT";
    private String smartLockNamePrefix = "SMARTLK";

    /**
     * SN the caller asked for; unless scanning by name only, only an advertisement carrying
     * exactly this SN is accepted.
     */
    private String deviceSn;
    /**
     * SN parsed from the latest advertisement that passed the name filter, assigned before the
     * comparison with deviceSn; the handshake and notifyConnectStateChanged use it.
     */
    private String bleDeviceSn;
    /**
     * MAC address of the accepted device; every connect, disconnect, state query and send uses it,
     * and while it is empty disconnect and getConnectState do nothing.
     */
    private String address;
    /**
     * Key used by sendEncrypted: requestPassword first stores the fetched encrypted password here,
     * and a successful handshake reply replaces it with the DSK.
     */
    private String dsk;
    /**
     * Product id from the first two bytes of the accepted advertisement field, sent with the
     * password request.
     */
    private int productId;
    /**
     * Handshake timeouts in a row; the third one fails validation.
     */
    private int validateCount;
    /**
     * Scan failures in a row; onScanFail retries while it stays below 6, and notifyScanStart
     * resets it.
     */
    private int scanCount;
    /**
     * cancelScan and scanMillis keep the last scan settings so onScanFail can repeat the scan with
     * them.
     */
    private boolean cancelScan;
    private int scanMillis;
    /**
     * Pending handshake timeout; at most one exists because startValidateTimer cancels the
     * previous one first.
     */
    private Timer validateTimer;
    private DataCallback dataCallback;

    /**
     * Posted after a connection error with status 50; if no later connection callback removes it
     * within 20 seconds, the attempt is abandoned.
     */
    private static final int MSG_CONNECT_TIME_OUT = 101;

    private LocationHelper gpsMonitor;

    /**
     * Its only message ends a stalled connection: it reports the failure, sets ignoreDisconnect so
     * the disconnect it triggers is not reported a second time, then drops the link.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT_TIME_OUT) {
                Logs.debug("BluetoothManager", "CONNECTING_TIME_OUT!!!");
                notifyConnectFail();
                ignoreDisconnect.set(true);
                manager.disconnect(address);
            }
        }
    };

    /**
     * Set before a deliberate disconnect so the next onDisconnected is swallowed instead of
     * reported; while set, startScan does not reuse an existing link.
     */
    private AtomicBoolean ignoreDisconnect;
    /**
     * Set once an advertisement is accepted, so later advertisements are ignored and onScanStopped
     * does not count the stop as a failure; cleared by a new scan, a disconnect or a connect
     * error.
     */
    private AtomicBoolean deviceFound;
    /**
     * True only for scan(int, boolean): any device with a matching name is accepted whatever its
     * SN, and onScanFail does not retry.
     */
    private AtomicBoolean findPreName;
    /**
     * Set only by notifyValidated; cleared by every connect event, disconnect and new scan.
     */
    private AtomicBoolean validated;
    private AtomicBoolean scanning;
    /**
     * Listeners are inserted at the front and walked from the back, so they are called oldest
     * first; walking backwards also keeps the loop valid if a listener removes itself.
     */
    private List<ConnectionListener> listeners;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that happen once even across threads.
     */
    private static class InstanceHolder {
        public static final BluetoothManager INSTANCE = new BluetoothManager();
    }

    private BluetoothManager() {
        ignoreDisconnect = new AtomicBoolean(false);
        deviceFound = new AtomicBoolean(false);
        findPreName = new AtomicBoolean(false);
        validated = new AtomicBoolean(false);
        scanning = new AtomicBoolean(false);
        listeners = new LinkedList<>();
        manager = BluetoothHelper.getInstance(AppContext.getInstance().getAppContext());
    }

    public static BluetoothManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 检查是否可以操作手机蓝牙设备
     */
    public boolean isEnabled() {
        return manager.isEnabled();
    }

    public void disconnect() {
        // Before any device has been found there is nothing to drop, and listeners and device
        // state stay as they are.
        if (TextUtils.isEmpty(this.address)) {
            return;
        }
        // ignoreDisconnect is set before the helper disconnects so the resulting onDisconnected
        // does not report a connection failure; the device state is updated here on the calling
        // thread.
        this.ignoreDisconnect.set(true);
        this.validated.set(false);
        this.scanning.set(false);
        manager.disconnect(this.address);
        notifyConnectStateChanged(false);
    }

    /**
     * 检查手机的蓝牙是否打开
     */
    public boolean isBluetoothOn() {
        return manager.isAdapterOn();
    }

    public void scan(String deviceSn) {
        // Drops the link when no SN is given, or when another SN is asked for while connected; the
        // same SN keeps the link so startScan can reuse it. Example: connected to SN A, scan("B")
        // disconnects, scan("A") does not.
        if (deviceSn == null || !deviceSn.equals(this.deviceSn) && isConnected()) {
            disconnect();
        }
        this.deviceSn = deviceSn;
        this.startScan(5000, false, false);
    }

    public void scan(int millis, boolean cancelSearch) {
        // Disconnecting first sets ignoreDisconnect, so startScan never reuses a connected link
        // for a name-only scan.
        if (isConnected()) {
            disconnect();
        }
        this.startScan(millis, cancelSearch, true);
    }

    public void scan(String deviceSn, int millis, boolean cancelSearch) {
        if (deviceSn == null || !deviceSn.equals(this.deviceSn) && isConnected()) {
            disconnect();
        }
        this.deviceSn = deviceSn;
        this.startScan(millis, cancelSearch, false);
    }

    /**
     * Reuses a connected link by going straight to the handshake, or to onValidated if it is
     * already done; otherwise, after a location check on some phone brands, clears the found and
     * validated flags and asks the helper to scan with scanCallback.
     */
    private void startScan(int millis, boolean cancel, boolean findPre) {
        this.scanMillis = millis;
        this.cancelScan = cancel;
        this.findPreName.set(findPre);
        Logs.debug("BluetoothManager", "bluetoothScan deviceSn=" + this.deviceSn + ", millis=" + millis + ", cancel=" + cancel+", findPre="+findPre);
        if (this.address != null && this.isConnected() && !ignoreDisconnect.get()) {
            this.notifyScanStart();
            //蓝牙已连接，发二次握手
            if (!this.validated.get()) {
                this.requestPassword(this.bleDeviceSn);
            } else {
                this.notifyValidated();
            }
        } else {
            // On the brands isOppoOrVivo matches, the scan only starts while the GPS provider is
            // on, and this object is registered to hear location changes through
            // onLocationPermissionChanged.
            if (this.isOppoOrVivo()) {
                //检查GPS是否打开
                if (this.gpsMonitor == null) {
                    this.gpsMonitor = new LocationHelper(AppContext.getInstance().getAppContext());
                }
                this.gpsMonitor.setListener(this);
                if (!this.isGpsEnabled()) {
                    // GPS off: listeners get onGpsStateChanged(false) and no scan is started.
                    this.notifyGpsStateChanged(false);
                    return;
                }
            }
            // scanning is set before the helper starts because onScanStopped and
            // onLocationPermissionChanged act only while it is true.
            this.scanning.set(true);
            this.isEnabled();
            deviceFound.set(false);
            this.validated.set(false);
            manager.startScan(millis, cancel, scanCallback);
        }
    }

    /**
     * Returns the helper's state for address, or 0 when no device has been found yet.
     */
    public int getConnectState() {
        if (!TextUtils.isEmpty(this.address)) {
            return manager.getConnectionState(this.address);
        }
        return 0;
    }

    public boolean isConnected() {
        // State value 2 is the only one counted as connected.
        return this.getConnectState() == 2;
    }

    public boolean isValidated() {
        return this.validated.get();
    }

    public boolean isScanning() {
        return this.scanning.get();
    }

    public int getProductId() {
        return this.productId;
    }

    public String getBleDeviceSn() {
        return this.bleDeviceSn;
    }

    private com.cydalin.bluetooth.callback.ConnectionListener connectCallback
            = new com.cydalin.bluetooth.callback.ConnectionListener() {

        // Connecting alone does not start the handshake, which waits for onReady; clearing
        // validated makes a reconnection validate again.
        @Override
        public void onConnected() {
            Logs.debug("BluetoothManager", "BluetoothManager onConnect: ");
            handler.removeMessages(MSG_CONNECT_TIME_OUT);
            validated.set(false);
        }

        // Every disconnect clears deviceFound and validated so a later scan can accept a device;
        // only disconnects not flagged by ignoreDisconnect reach listeners, as onConnectFail.
        @Override
        public void onDisconnected() {
            Logs.debug("BluetoothManager", "BluetoothManager onDisconnect: ");
            handler.removeMessages(MSG_CONNECT_TIME_OUT);
            deviceFound.set(false);
            validated.set(false);
            if (ignoreDisconnect.get()) {
                //取消连接引起的连接断开不回调给ui,避免重复回调
                ignoreDisconnect.set(false);
            } else {
                notifyConnectFail();
            }
        }

        // If the link is already gone when the data service becomes usable, this counts as a scan
        // failure with withoutData true and may trigger a rescan; otherwise listeners get
        // onScanStart and the password request starts the handshake.
        @Override
        public void onReady() {
            //数据服务,即可以通讯了
            Logs.debug("BluetoothManager", "BluetoothManager onServiceDiscover: connect success ");
            handler.removeMessages(MSG_CONNECT_TIME_OUT);
            if (!BluetoothManager.this.isConnected()) {
                onScanFail(true);
                return;
            }
            notifyScanStart();
            requestPassword(bleDeviceSn);
        }

        // Status 50 is not reported at once: a 20-second timeout is armed instead, which any later
        // connection callback removes.
        @Override
        public void onError(int status, String errorMsg) {
            Logs.debug("BluetoothManager", "BluetoothManager onConnectError " + status + ", msg=" + errorMsg);
            handler.removeMessages(MSG_CONNECT_TIME_OUT);
            deviceFound.set(false);
            validated.set(false);
            if (status != 50) {
                notifyConnectFail();
            } else {
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIME_OUT, 20 * 1000);
            }
        }
    };

    private ScanListener scanCallback = new ScanListener() {

        // Accepts the first advertisement whose name has one of the two prefixes, whose type-255
        // field is longer than 2 bytes and, unless scanning by name only, whose SN equals
        // deviceSn; it then stops scanning and connects.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
            if (device == null) {
                return;
            }
            String devName = device.getName();
            if (TextUtils.isEmpty(devName) || deviceFound.get()) {
                return;
            }
            if (!devName.startsWith(bleNamePrefix) && !devName.startsWith(smartLockNamePrefix)) {
                return;
            }
            if (bytes == null) {
                return;
            }
            // The field's first two bytes give the product id and the rest is the SN text in the
            // default charset. Example: a 10-byte field gives the product id from bytes 0 and 1
            // and an 8-character single-byte SN from bytes 2 to 9.
            byte[] bleData = AdvDataParser.findAdvField((short) 255, bytes);
            if (bleData == null || bleData.length <= 2) {
                return;
            }
            byte[] pidLen = new byte[2];
            System.arraycopy(bleData, 0, pidLen, 0, pidLen.length);
            int pid = ByteUtils.fromBytesLittleEndian(pidLen);
            byte[] snLen = new byte[bleData.length - 2];
            System.arraycopy(bleData, 2, snLen, 0, snLen.length);
            bleDeviceSn = new String(snLen);
            Logs.debug("BluetoothManager", "onLeScan find SN == " + bleDeviceSn + ", MAC == " + device.getAddress());
            if (!findPreName.get()) {
                //只找名字的情况,不判断SN
                if (!(!TextUtils.isEmpty(deviceSn) && deviceSn.equals(bleDeviceSn))) {
                    return;
                }
            }
            // deviceFound and scanning change before stopScan so that an onScanStopped that
            // follows does not report a failure.
            deviceFound.set(true);
            scanning.set(false);
            BluetoothManager.manager.stopScan();
            address = device.getAddress();
            productId = pid;
            Logs.info("BluetoothManager", "onLeScan: name=" + device.getName() + ", address=" + address
                    + ", productId=" + productId + "  bleDeviceSn=" + bleDeviceSn);
            BluetoothManager.manager.connect(device.getAddress(), connectCallback);
        }

        // Reports a failure only when the scan ended with no device accepted and scanning still
        // set.
        @Override
        public void onScanStopped() {
            if (!deviceFound.get() && scanning.get()) {
                onScanFail(false);
            }
        }

        // Scan errors are only logged; listeners get no callback from here.
        @Override
        public void onScanError(int errorCode, String msg) {
            Logs.debug("BluetoothManager", "onSearchError: status=" + errorCode + ", msg=" + msg);
        }
    };

    /**
     * Fires when a link is ready for the handshake, not when radio scanning begins; it releases
     * the GPS watcher and resets the retry count so later failures get a full set of retries.
     */
    private void notifyScanStart() {
        if (this.gpsMonitor != null) {
            this.gpsMonitor.release();
        }
        this.scanCount = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onScanStart();
                }
            }
        });
    }

    /**
     * Rescans with the saved settings while fewer than six failures are counted, the scan matches
     * by SN and the adapter is on; otherwise resets the count and tells listeners the scan
     * finished. Example: failures 1 to 5 rescan, the sixth reports onScanFinish.
     */
    private void onScanFail(final boolean withoutData) {
        this.scanCount++;
        Logs.debug("BluetoothManager", "onScanFail: scanCount=" + scanCount + ", findPreName=" + this.findPreName.get());
        if (this.scanCount < 6 && !this.findPreName.get() && this.isBluetoothOn()) {
            this.scan(this.deviceSn, this.scanMillis, this.cancelScan);
        } else {
            this.scanning.set(false);
            this.scanCount = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyConnectStateChanged(false);
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listeners.get(i).onScanFinish(withoutData);
                    }
                }
            });
        }
    }

    /**
     * The DeviceCenter update runs inside the posted task, on the main looper, before the
     * listeners are called.
     */
    private void notifyConnectFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyConnectStateChanged(false);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onConnectFail();
                }
            }
        });
    }

    /**
     * Flags are set on the calling thread before posting, so isValidated already returns true when
     * listeners run.
     */
    private void notifyValidated() {
        this.validated.set(true);
        this.scanning.set(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyConnectStateChanged(true);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onValidated();
                }
            }
        });
    }

    /**
     * disconnect sets ignoreDisconnect first, so the dropped link reaches listeners only as
     * onValidateFail and not also as onConnectFail.
     */
    private void notifyValidateFail() {
        this.disconnect();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyConnectStateChanged(false);
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onValidateFail();
                }
            }
        });
    }

   /**
    * Updates the first DeviceCenter device whose devSn equals bleDeviceSn; a Bluetooth door lock
    * losing the link is set to Sleep instead of Disconnected, and nothing changes when no device
    * matches.
    */
   private void notifyConnectStateChanged(boolean connected) {
      //通知DeviceCenter
      Logs.debug("BluetoothManager", "notifyBLEConnectStatusChanged："+connected);
      List<DeviceBase> devs = DeviceCenter.getInstance().getDevices();
      for (DeviceBase dev : devs) {
          if (dev.devSn != null && dev.devSn.equals(BluetoothManager.getInstance().getBleDeviceSn())){
                  DeviceConnectState connectState = connected ? DeviceConnectState.Connected : DeviceConnectState.Disconnected;
                  if (dev instanceof DoorLock && ((DoorLock)dev).isBluetoothLock() && !connected) {
                      dev.setDeviceConnectState(AdapterType.Bluetooth, DeviceConnectState.Sleep);
                  }else{
                      dev.setDeviceConnectState(AdapterType.Bluetooth, connectState);
                  }
                  break;
          }
      }
   }

    private void notifyGpsStateChanged(final boolean gpsEnabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onGpsStateChanged(gpsEnabled);
                }
            }
        });
    }

    /**
     * Encrypts with the current dsk and sends on the given port; a reply that decrypts to null or
     * to no bytes is dropped with no callback. Otherwise the plaintext goes to sendCallback with
     * 200, or, if sendCallback is null, to the callback from setDataCallback, which must be set
     * beforehand.
     */
    public void sendEncrypted(byte[] data, int port, final ResultCallback<byte[]> sendCallback) {
        manager.sendData(address, CoapCrypto.encryptBytes(data, dsk), port, new BleCallback<byte[]>() {
            @Override
            public void onResult(int status, byte[] bytes) {
                byte[] decrypt = CoapCrypto.decryptBytes(bytes, dsk);
                if (decrypt == null) {
                    Logs.debug("BluetoothManager", "onSuccess: 解密失败");
                    return;
                }
                if (decrypt.length == 0) {
                    Logs.error("BluetoothManager", "onSuccess: Bluetooth data err");
                    return;
                }
                if (sendCallback != null) {
                    sendCallback.onResultCallback(200, decrypt);
                    return;
                }
                BluetoothManager.this.dataCallback.onData(decrypt);
            }

            // Failures pass extraCode rather than status; without a sendCallback they are silent.
            @Override
            public void onFailure(int status, int extraCode, String errorMsg) {
                if (sendCallback != null) {
                    sendCallback.onResultCallback(extraCode, null);
                }
            }
        });
    }

    /**
     * Handshake step one: asks the server for the encrypted password with an empty name prefix and
     * the product id as decimal text. A 200 result with non-empty text becomes dsk and encrypts
     * the DSK request; any other result fails validation.
     */
    private void requestPassword(final String bleSn) {
        EncryptedPasswordFetcher.fetchEncryptedPassword("", bleSn, String.valueOf(productId), new ResultCallback() {

            @Override
            public void onResultCallback(int result, Object resultData) {
                onPasswordResult(result, (String) resultData);
            }

            public void onPasswordResult(int result, String data) {
                if (200 != result || TextUtils.isEmpty(data)) {
                    BluetoothManager.this.notifyValidateFail();
                    return;
                }
                Logs.debug("BluetoothManager", "validateIdentity reqPwd suc , devSN == " + BluetoothManager.this.deviceSn + ", reqSN == " + bleSn + ", pid == " + productId);
                dsk = data;
                final byte[] bs = CoapProxy.getInstance().buildGdskRequest();
                Logs.debug("BluetoothManager", "validateIdentity: payload=" + bs.length);
                // The request goes out 300 ms later on a one-shot timer thread, and the validate
                // timer starts just before sending so that a missing reply leads to a retry.
                final Timer sendTimer = new Timer();
                sendTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendTimer.cancel();
                        BluetoothManager.this.startValidateTimer();
                        BluetoothManager.getInstance().sendEncrypted(bs, Command.Type.CON.ordinal(), validateCallback);
                    }
                }, 300);
            }
        });
    }

    /**
     * Handshake step two: a 200 result whose reply cannot be parsed is ignored, leaving the
     * validate timer to retry; a parsed reply stops the timer and resets the count, then either
     * stores the DSK and validates or fails. Any other result fails validation at once.
     */
    private ResultCallback<byte[]> validateCallback = new ResultCallback<byte[]>() {

        @Override
        public void onResultCallback(int result, byte[] resultData) {
            onResult(result, resultData);
        }

        public void onResult(int result, byte[] data) {
            if (result == 200) {
                Reply reply = CoapProxy.getInstance().parseBleRandomCipher(data);
                if (reply == null)
                    return;
                BluetoothManager.this.stopValidateTimer();
                BluetoothManager.this.validateCount = 0;
                Logs.debug("BluetoothManager", "validateIdentity suc: reply=" + reply.toString());
                if (reply.errorCode != 200 || reply.payload == null) {
                    BluetoothManager.this.notifyValidateFail();
                    return;
                }
                DskResPayload payload = (DskResPayload) reply.payload;
                dsk = payload.dsk;
                Logs.debug("BluetoothManager", "validateIdentity onResultCallback: dsk updated");
                BluetoothManager.this.notifyValidated();
            } else {
                Logs.debug("BluetoothManager", "onFail: status=" + result);
                BluetoothManager.this.notifyValidateFail();
            }
        }
    };

    /**
     * Fires once, 3000 ms after the DSK request is sent, unless a parsed reply stops it first.
     * Example: the first and second timeouts restart the handshake from requestPassword; the third
     * resets the count and fails validation.
     */
    private void startValidateTimer() {
        this.stopValidateTimer();
        validateTimer = new Timer();
        validateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logs.debug("BluetoothManager", "startValidateIdentityTimer run: ");
                BluetoothManager.this.validateCount++;
                if (BluetoothManager.this.validateCount == 3) {
                    BluetoothManager.this.validateCount = 0;
                    BluetoothManager.this.notifyValidateFail();
                } else {
                    //重新再走一次二次握手流程
                    BluetoothManager.this.requestPassword(BluetoothManager.this.bleDeviceSn);
                }
            }
        }, 3000);
    }

    /**
     * Does nothing when no timer is pending.
     */
    private void stopValidateTimer() {
        if (validateTimer != null) {
            Logs.debug("BluetoothManager", "stopValidateIdentityTimer: ");
            validateTimer.cancel();
            validateTimer = null;
        }
    }

    //通知设备有升级 device:设备 uv:归一化版本
    public void notifyUpgrade(DeviceBase dev, int uv, final ResultCallback<Reply> callback) {
        // Only door locks that support offline unlock are handled; any other device gets code 1010
        // and nothing is sent. The command posts the target version uv with a deadline of 30 *
        // 1000.
        if (!(dev instanceof DoorLock && ((DoorLock) dev).supportsOfflineUnlock())) {
            callback.onResultCallback(1010, null);
            return;
        }
        final OtaNotificationReqPayload payload = new OtaNotificationReqPayload();
        payload.uv = uv;
        Command cmd = new Command.CommandBuilder()
                .setDevice(dev)
                .setType(Command.Type.CON)
                .setAdapterType(AdapterType.Bluetooth)
                .setPriority(4)
                .setCode(Command.Code.POST)
                .setUri(CoapPath.V4_NTF_DEV_OTA.getPath())
                .setCallback(payload)
                .setDeadline(30 * 1000L)
                .setConfirmable(true)
                .build();
        cmd.setTag("notifyUpgrade");
        BluetoothAdapter2.getInstance().addPendingCommand(cmd);
        cmd.setListener(new ReplyListener() {

            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("BluetoothManager", "notifyUpgrade res == " + reply);
                if (reply == null) {
                    Logs.error("BluetoothManager", "res == null");
                    callback.onResultCallback(-1, null);
                    return;
                } else if (reply.payload == null) {
                    callback.onResultCallback(reply.errorCode, null);
                    return;
                }
                JsonResult resPayload;
                if (reply.isResponse) {
                    resPayload = new MucNotificationResPayload().fromJson(reply.payload.toJsonString());
                } else {
                    resPayload = new McuInfoResPayload().fromJson(reply.payload.toJsonString());
                }
                if (resPayload == null) {
                    Logs.error("BluetoothManager", "notifyUpgrade resPayload format err");
                    callback.onResultCallback(1010, null);
                    return;
                }
                resPayload.rawData = reply.payload.rawData;
                reply.payload = resPayload;
                callback.onResultCallback(200, reply);
            }
        });
        dev.sendCommand(cmd);
    }

    //参数设置 device:设备 res:升级请求的Reply数据 info:info数据
    public void replyMcuInfo(DeviceBase dev, Reply res, McuFileInfoResPayload info, final ResultCallback<Reply> callback) {
        if (!(dev instanceof DoorLock && ((DoorLock) dev).supportsOfflineUnlock())) {
            callback.onResultCallback(1010, null);
            return;
        }
        // The answer reuses the device request's uri and messageId with type ACK, so it answers
        // that request rather than opening a new exchange.
        byte[] data = CoapProxy.getInstance().encodeRequestPayload(res, info);
        Command cmd = new Command.CommandBuilder()
                .setDevice(dev)
                .setType(Command.Type.ACK)
                .setAdapterType(AdapterType.Bluetooth)
                .setPriority(4)
                .setCode(Command.Code.POST)
                .setUri(res.uri)
                .setDeadline(30 * 1000L)
                .setConfirmable(true)
                .setData(data)
                .setSilent(true)
                .build();
        cmd.setMessageId(res.messageId);
        cmd.setTag("replyMcuInfo");
        BluetoothAdapter2.getInstance().addPendingCommand(cmd);
        cmd.setListener(new ReplyListener() {

            // Success means the device follows with a new request, parsed as a package request; a
            // response, a null reply, an error code or an unparseable payload each end with a
            // non-200 code.
            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("BluetoothManager", "replyMcuInfo res == " + reply);
                if (reply == null) {
                    Logs.error("BluetoothManager", "res == null");
                    callback.onResultCallback(-1, null);
                    return;
                } else if (reply.errorCode != 200 || reply.payload == null) {
                    callback.onResultCallback(reply.errorCode, null);
                    return;
                }
                if (reply.isResponse) {
                    Logs.error("BluetoothManager", "is response err !!! we need request from bluetooth");
                    callback.onResultCallback(-1, null);
                    return;
                }
                JsonResult resPayload = new McuPkgReqPayload().fromJson(reply.payload.toJsonString());
                if (resPayload == null) {
                    Logs.error("BluetoothManager", "replyMcuInfo resPayload format err");
                    callback.onResultCallback(1010, null);
                    return;
                }
                resPayload.rawData = reply.payload.rawData;
                reply.payload = resPayload;
                callback.onResultCallback(200, reply);
            }
        });
        dev.sendCommand(cmd);
    }

    //升级包回复 device:设备 res:升级请求的Reply数据 data:回复数据
    public void replyMcuPkg(DeviceBase dev, Reply res, byte[] data, final ResultCallback<Reply> callback) {
        if (!(dev instanceof DoorLock && ((DoorLock) dev).supportsOfflineUnlock())) {
            callback.onResultCallback(1010, null);
            return;
        }
        byte[] ata = CoapProxy.getInstance().encodeRawRequest(res, data);
        Command cmd = new Command.CommandBuilder()
                .setDevice(dev)
                .setType(Command.Type.ACK)
                .setAdapterType(AdapterType.Bluetooth)
                .setPriority(4)
                .setCode(Command.Code.POST)
                .setUri(res.uri)
                .setDeadline(30 * 1000L)
                .setConfirmable(true)
                .setData(ata)
                .setSilent(true)
                .build();
        cmd.setMessageId(res.messageId);
        cmd.setTag("replyMcuPkg");
        BluetoothAdapter2.getInstance().addPendingCommand(cmd);
        cmd.setListener(new ReplyListener() {

            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("BluetoothManager", "replyMcuPkg res == " + reply);
                if (reply == null) {
                    Logs.error("BluetoothManager", "res == null");
                    callback.onResultCallback(-1, null);
                    return;
                } else if (reply.errorCode != 200 || reply.payload == null) {
                    callback.onResultCallback(reply.errorCode, null);
                    return;
                }
                if (reply.isResponse) {
                    Logs.error("BluetoothManager", "is response err !!! we need request from bluetooth");
                    callback.onResultCallback(-1, null);
                    return;
                }
                JsonResult resPayload = new JsonResult();
                if (reply.uri.equals(CoapPath.V4_DEV_OTA_UPGRADE_END.getPath())) {
                    resPayload = new McuFlagResPayload().fromJson(reply.payload.toJsonString());
                } else if (reply.uri.equals(CoapPath.V4_DEV_OTA_OPKG.getPath())) {
                    resPayload = new McuPkgReqPayload().fromJson(reply.payload.toJsonString());
                }
                if (resPayload == null) {
                    Logs.error("BluetoothManager", "replyMcuPkg resPayload format err");
                    callback.onResultCallback(1010, null);
                    return;
                }
                resPayload.rawData = reply.payload.rawData;
                reply.payload = resPayload;
                callback.onResultCallback(200, reply);
            }
        });
        dev.sendCommand(cmd);
    }

    //回复flag状态 device:设备 res:升级请求的Reply数据 upgrade:升级结果
    public void replyMcuUpgrade(DeviceBase dev, Reply res, McuFlagResPayload upgrade, final ResultCallback<Reply> callback) {
        if (!(dev instanceof DoorLock && ((DoorLock) dev).supportsOfflineUnlock())) {
            callback.onResultCallback(1010, null);
            return;
        }
        // Unlike the other upgrade replies, this command is not registered with addPendingCommand,
        // and its reply is passed back unparsed with the reply's own errorCode.
        byte[] data = CoapProxy.getInstance().encodeFlagRequest(res, upgrade);
        Command cmd = new Command.CommandBuilder()
                .setDevice(dev)
                .setType(Command.Type.ACK)
                .setAdapterType(AdapterType.Bluetooth)
                .setPriority(4)
                .setCode(Command.Code.POST)
                .setUri(res.uri)
                .setDeadline(30 * 1000L)
                .setConfirmable(true)
                .setData(data)
                .setSilent(true)
                .build();
        cmd.setMessageId(res.messageId);
        cmd.setTag("replyMcuUpgrade");
        cmd.setListener(new ReplyListener() {

            @Override
            public void onReply(Command command, Reply reply) {
                Logs.debug("BluetoothManager", "replyMcuUpgrade res == " + reply);
                if (reply == null) {
                    Logs.error("BluetoothManager", "res == null");
                    callback.onResultCallback(-1, null);
                    return;
                }
                callback.onResultCallback(reply.errorCode, reply);
            }
        });
        dev.sendCommand(cmd);
    }

    private boolean isOppoOrVivo() {
        // Build.BRAND is matched case-sensitively against the two brand strings.
        boolean isOPPO = Build.BRAND.contains("OPPO");
        boolean isVIVO = Build.BRAND.contains("vivo");
        return isOPPO || isVIVO;
    }

    private boolean isGpsEnabled() {
        // Only the GPS provider setting is read; other location providers do not count.
        LocationManager locationManager = (LocationManager) AppContext.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    public void addListener(ConnectionListener listener) {
        // A listener already present is not added twice; new ones go to the front of the list.
        if (listener == null) return;
        if (!this.listeners.contains(listener)){
            this.listeners.add(0, listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        if (listener == null){
            return;
        }
        this.listeners.remove(listener);
    }

    public void setDataCallback(DataCallback callback) {
        // A null callback is ignored, so the previous one stays set.
        if (callback == null)
            return;
        this.dataCallback = callback;
    }

    /**
     * On the matched brands, turning location off during a scan ends it at once: scanCount 6 makes
     * onScanFail skip the retry and report onScanFinish(false).
     */
    @Override
    public void onLocationPermissionChanged(boolean gpsSwitchState) {
        Logs.debug("BluetoothManager", "gpsSwitchState == " + gpsSwitchState);
        if (this.isOppoOrVivo() && !gpsSwitchState && this.scanning.get()) {
            this.scanCount = 6;
            this.onScanFail(false);
        }
    }

    /**
     * Every method is called from tasks posted to the main looper.
     */
    public interface ConnectionListener {
        void onScanStart();

        void onScanFinish(boolean withoutData);

        void onConnectFail();

        void onGpsStateChanged(boolean gpsEnabled);

        void onValidateFail();

        void onValidated();
    }

    /**
     * Receives decrypted data from sendEncrypted calls made without their own callback.
     */
    public interface DataCallback {
        void onData(byte[] data);
    }
}
