/*
 * Manages one BLE GATT link to a device address: connecting with deadlines, discovering services,
 * enabling notifications and moving framed messages in both directions. Connect and disconnect
 * steps, and the platform's connection and discovery callbacks, are posted onto callbackHandler so
 * that state changes run in sequence on that thread. timeoutHandler runs on its own thread and
 * schedules the 20 s connect deadline and the 3 s discovery deadline, which then hop back onto
 * callbackHandler. connectState goes from DISCONNECTED to CONNECTING in connect and reaches
 * CONNECTED only once discovery succeeds or a descriptor write completes, and findCharacteristic
 * requires CONNECTED before any write. Outgoing messages are queued in commandQueue, and write
 * splits data into headed packets; incoming notifications are reassembled by handleReceivedData,
 * checked with Crc16 and delivered through dataListener.
 */
package com.cydalin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.cydalin.bluetooth.callback.ConnectionListener;
import com.cydalin.bluetooth.util.ByteUtils;
import com.cydalin.bluetooth.util.Crc16;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.main.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GattConnection {
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor, written by
     * setNotification to switch notifications on or off.
     */
    private static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID serviceUuid = UUID.fromString("17190001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID writeUuid = UUID.fromString("17190002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID notifyUuid = UUID.fromString("17190003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Static, so this one handle is shared by every GattConnection instance. setBluetoothGatt
     * replaces it and closeGatt sets it back to null.
     */
    private static BluetoothGatt gatt;

    private Context context;
    /**
     * Thread on which connect, disconnect, notification setup and the posted connection and
     * discovery callbacks run, which keeps their connectState changes in order.
     */
    private Handler callbackHandler;
    /**
     * Runs only the connect and discovery deadlines. Calling removeCallbacksAndMessages(null) on
     * it cancels whichever deadline is pending.
     */
    private Handler timeoutHandler;
    private BluetoothAdapter bluetoothAdapter;
    private MessageWriter commandQueue;

    private String deviceAddress;
    /**
     * Holds BluetoothProfile STATE_* values. It is atomic because the unposted onDescriptorWrite
     * callback also sets it and the sending thread reads it through findCharacteristic.
     */
    private AtomicInteger connectState = new AtomicInteger(BluetoothProfile.STATE_DISCONNECTED);
    /**
     * Set by onServicesDiscovered. The discovery deadline and the disconnect branch use it to tell
     * a link that never got its services apart from a normal drop.
     */
    private AtomicBoolean servicesDiscovered = new AtomicBoolean(false);
    private GattDataCallback dataListener;
    private ConnectionListener connectListener;

    private AtomicLong lastCloseTime = new AtomicLong(SystemClock.elapsedRealtime());
    private AtomicLong lastConnectTime = new AtomicLong(SystemClock.elapsedRealtime());

    /**
     * writeRetryCount counts failed write starts for the current packet (0 to 3). resendCount
     * counts resends of the queue head after non-zero status replies (0 to 3).
     */
    private int writeRetryCount;
    private int resendCount;
    private static int packetSize = 60;
    /**
     * Reused for every outgoing packet and holds 56 payload bytes, which is packetSize minus 4.
     * This matches the 4 header bytes that handleReceivedData skips on incoming packets.
     */
    private byte[] packetBuffer = new byte[packetSize - 4];

    /**
     * Reassembly state for the incoming message. mReceivedData is sized from the first packet's
     * declared length, and mReceivedLength counts the payload bytes copied into it so far.
     */
    private byte[] mReceivedData;
    private int mReceivedLength;
    private Object mBufferLock = new Object();
    /**
     * receiving is true while an incoming message is being assembled, and sending is true while
     * sendInChunks writes packets. isReceiving and isSending expose these flags.
     */
    private AtomicBoolean receiving = new AtomicBoolean(false);
    private AtomicBoolean sending = new AtomicBoolean(false);

    GattConnection(Context context, BluetoothAdapter adapter, String deviceAddress, Handler handler) {
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = adapter;
        this.deviceAddress = deviceAddress;
        this.callbackHandler = handler;

        // Each connection starts its own looper thread for the deadlines. The writer is also
        // started here, so the queue is live before connect is called.
        HandlerThread handlerThread = new HandlerThread("bluetooth alerter");
        handlerThread.start();
        timeoutHandler = new Handler(handlerThread.getLooper());
        commandQueue = new MessageWriter(this);
        commandQueue.start();
    }

    private BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    private void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        Logs.debug("Bluetooth", "setBluetoothGatt: bluetoothGatt=" + bluetoothGatt);
        GattConnection.gatt = bluetoothGatt;
    }

    private void setConnectListener(ConnectionListener listener) {
        this.connectListener = listener;
    }

    void setDataListener(GattDataCallback dataListener) {
        this.dataListener = dataListener;
    }

    void connect(final ConnectionListener listener) {
        // Queued messages from an earlier link are dropped first. The state is forced to
        // DISCONNECTED unless a connect is already in progress. As a result, the check inside the
        // posted runnable rejects an overlapping attempt with code 50 but lets a reconnect from
        // any other state go ahead.
        commandQueue.clearQueues();
        if (connectState.get() != BluetoothProfile.STATE_CONNECTING)
            connectState.set(BluetoothProfile.STATE_DISCONNECTED);
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                Logs.debug("Bluetooth", "connect: in thread " + Thread.currentThread());
                if (bluetoothAdapter == null) {
                    Logs.error("Bluetooth", "BluetoothAdapter not initialized or unspecified address.");
                    listener.onError(1,
                            "BluetoothAdapter not initialized or unspecified address.");
                    return;
                }
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                if (device == null) {
                    Logs.error("Bluetooth", "Device not found. Unable to connect.");
                    listener.onError(2, "Device not found. Unable to connect.");
                    return;
                }
                if (connectState.get() != BluetoothProfile.STATE_DISCONNECTED) {
                    Logs.error("Bluetooth", "Device is connecting");
                    listener.onError(50, "Device is connecting");
                    return;
                }
                setConnectListener(listener);
                Logs.debug("Bluetooth", "Trying to create a new connection.");
                lastConnectTime.set(SystemClock.elapsedRealtime());
                // autoConnect is false, so a direct connection is attempted. A null handle from
                // connectGatt means the attempt could not start, and code 6 is reported.
                setBluetoothGatt(device.connectGatt(context, false, gattCallback));
                if (getBluetoothGatt() == null) {
                    Logs.error("Bluetooth", "bluetooth is not open!");
                    connectState.set(BluetoothProfile.STATE_DISCONNECTED);
                    listener.onError(6, "bluetooth is not open!");
                    return;
                }
                // CONNECTING stays set even after the link itself comes up, until
                // onServicesDiscovered succeeds.
                connectState.set(BluetoothProfile.STATE_CONNECTING);
                servicesDiscovered.set(false);
                // Any earlier deadline is cancelled before the 20 s connect timeout is armed.
                // onConnectionStateChange cancels it again, so it fires only when no connection
                // callback arrives in time. When it fires, it hops to callbackHandler, disconnects
                // and reports 7 if the state is still CONNECTING, and leaves the state
                // DISCONNECTED in every case.
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (connectState.get() == BluetoothProfile.STATE_CONNECTING) {
                                    disconnectGatt();
                                    Logs.error("Bluetooth", "connect timeout, cannot not connect device");
                                    listener.onError(7,
                                            "connect timeout, cannot not connect device");
                                }
                                connectState.set(BluetoothProfile.STATE_DISCONNECTED);
                            }
                        });
                    }
                }, 20 * 1000);
            }
        });
    }

    void disconnect() {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                disconnectGatt();
            }
        });
    }

    /**
     * Acts by state. DISCONNECTED closes the handle at once. CONNECTING disconnects, cancels the
     * deadline and closes at once. CONNECTED only calls disconnect and leaves the close to the
     * STATE_DISCONNECTED branch of onConnectionStateChange.
     */
    private void disconnectGatt() {
        Logs.debug("Bluetooth", "disconnect: in thread " + Thread.currentThread());
        if (bluetoothAdapter == null || getBluetoothGatt() == null) {
            Logs.error("Bluetooth", "BluetoothAdapter not initialized");
            return;
        }
        if (connectState.get() == BluetoothProfile.STATE_DISCONNECTED) {
            closeGatt();
            return;
        }
        getBluetoothGatt().disconnect();
        if (connectState.get() == BluetoothProfile.STATE_CONNECTING) {
            timeoutHandler.removeCallbacksAndMessages(null);
            closeGatt();
        }
    }

    private void closeGatt() {
        // DISCONNECTED is set first, so the state resets even when there is no handle to close.
        // After that, the handle is released and the shared reference is set to null.
        connectState.set(BluetoothProfile.STATE_DISCONNECTED);
        Logs.debug("Bluetooth", "close: in thread " + Thread.currentThread());
        if (getBluetoothGatt() == null) {
            Logs.error("Bluetooth", "BluetoothAdapter not initialized");
            return;
        }
        lastCloseTime.set(SystemClock.elapsedRealtime());
        getBluetoothGatt().close();
        setBluetoothGatt(null);
    }

    private void notifyError(int status, String msg) {
        Logs.error("Bluetooth", msg);
        if (dataListener != null)
            dataListener.onError(status, msg);
    }

    /**
     * Each lookup failure is reported through dataListener and returns null: 8 when not CONNECTED,
     * 10 when the service is missing, 11 when the characteristic is missing. Callers therefore
     * need only the null check.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic) {
        if (bluetoothAdapter == null || getBluetoothGatt() == null || connectState.get() != BluetoothProfile.STATE_CONNECTED) {
            notifyError(8, "should be connect first!");
            return null;
        }
        BluetoothGattService gattService = getBluetoothGatt().getService(service);
        if (gattService == null) {
            notifyError(10, "service is null");
            return null;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristic);
        if (gattCharacteristic == null) {
            notifyError(11, "characteristic is null");
            return null;
        }
        return gattCharacteristic;
    }

    /**
     * Retries by recursion, sleeping 50 ms before each retry, up to 3 retries. Trace with every
     * start failing: the count goes 0, 1, 2, 3, and the fourth call sees 3, skips the retry and
     * returns false. The call that raised the count to 3 then resets it to 0, reports 13 once and
     * returns false, and the outer calls see 0 and also return false. That makes four attempts and
     * one error; a success at any depth resets the count and returns true up the chain.
     */
    private boolean writeWithRetry(byte[] value) {
        Logs.debug("Bluetooth", "writing characteristic in thread " + Thread.currentThread());
        BluetoothGattCharacteristic gattCharacteristic = findCharacteristic(serviceUuid, writeUuid);
        if (gattCharacteristic != null) {
            gattCharacteristic.setValue(value);
            boolean isWrite = getBluetoothGatt().writeCharacteristic(gattCharacteristic);
            if (!isWrite && writeRetryCount < 3) {
                SystemClock.sleep(50);
                writeRetryCount++;
                Logs.error("Bluetooth", "run: repeatWrite=" + writeRetryCount);
                if (writeWithRetry(value))
                    return true;
                if (writeRetryCount == 3) {
                    writeRetryCount = 0;
                    notifyError(13, "cannot start characteristic write");
                    return false;
                }
            } else if (isWrite) {
                writeRetryCount = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Posted to callbackHandler and needs CONNECTED, which onServicesDiscovered sets just before
     * calling this. Each direction takes two steps: the local setCharacteristicNotification and
     * the descriptor write that tells the device. The outcome of the write arrives in
     * onDescriptorWrite; failing to start it reports 14 when enabling or 15 when disabling.
     */
    void setNotification(final UUID serviceUuid, final UUID characteristicUuid, final boolean enabled) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic gattCharacteristic = findCharacteristic(serviceUuid, characteristicUuid);
                Logs.debug("Bluetooth", "run: gattCharacteristic=" + gattCharacteristic);
                if (gattCharacteristic != null) {
                    if (enabled) {
                        Logs.info("Bluetooth", "Enable Notification");
                        boolean setResult = getBluetoothGatt().setCharacteristicNotification(gattCharacteristic, true);
                        Logs.debug("Bluetooth", "run: setNotification=" + setResult);
                        BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(cccdUuid);
                        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (!getBluetoothGatt().writeDescriptor(gattDescriptor)) {
                            notifyError(14, "cannot open notification channel");
                        }
                    } else {
                        Logs.info("Bluetooth", "Disable Notification");
                        boolean result = getBluetoothGatt().setCharacteristicNotification(gattCharacteristic, false);
                        Logs.debug("Bluetooth", "run: setNotification=" + result);
                        BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(cccdUuid);
                        gattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        if (!getBluetoothGatt().writeDescriptor(gattDescriptor)) {
                            notifyError(15, "cannot close notification channel");
                        }
                    }
                }
            }
        });
    }

    /**
     * Connection-state and discovery events are posted to callbackHandler so they stay in order
     * with connect and disconnect. Read, changed, write and descriptor events run directly on the
     * thread that delivers them.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.debug("Bluetooth",
                            "onConnectionStateChange: thread " + Thread.currentThread() + ",status=" + status + ",newState " + newState);
                    // Any state change cancels the pending deadline, including the 20 s connect
                    // timeout.
                    timeoutHandler.removeCallbacksAndMessages(null);
                    // Status 22 passes through like GATT_SUCCESS. Any other status forces
                    // DISCONNECTED, so disconnectGatt closes the handle immediately, and the raw
                    // status is then reported.
                    if (status != BluetoothGatt.GATT_SUCCESS && status != 22) {
                        String err = "Cannot connect device with error status: " + status;
                        connectState.set(BluetoothProfile.STATE_DISCONNECTED);
                        disconnectGatt();
                        Logs.error("Bluetooth", err);
                        connectListener.onError(status, err);
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // onConnected fires when the link comes up, before services are known;
                        // onReady follows later from onServicesDiscovered.
                        connectListener.onConnected();
                        servicesDiscovered.set(false);
                        if (!gatt.discoverServices()) {
                            Logs.error("Bluetooth", "discover service return false");
                            gatt.disconnect();
                            connectListener.onError(9, "discover service return false");
                            return;
                        }
                        // 3 s discovery deadline, cancelled by onServicesDiscovered. If it fires,
                        // the state is set to DISCONNECTED, and if no services have arrived the
                        // link is dropped. The resulting disconnect callback then reports 8
                        // through the STATE_DISCONNECTED branch.
                        timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callbackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectState.set(BluetoothProfile.STATE_DISCONNECTED);
                                        if (!servicesDiscovered.get()) {
                                            Logs.error("Bluetooth", "onServicesDiscovered time out err!!!");
                                            gatt.disconnect();
                                        }
                                    }
                                });
                            }
                        }, 3 * 1000);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A drop before discovery has finished is reported as error 8 instead of
                        // onDisconnected. In both cases the handle is closed.
                        if (!servicesDiscovered.get()) {
                            //連上但無service
                            Logs.error("Bluetooth", "service not found force disconnect");
                            connectListener.onError(8, "service not found force disconnect");
                        } else {
                            connectListener.onDisconnected();
                        }
                        closeGatt();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            Logs.debug("Bluetooth", "onServicesDiscovered: gatt=" + gatt.getServices());
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This is set before the status is checked, so a later disconnect is reported
                    // through onDisconnected rather than as error 8.
                    servicesDiscovered.set(true);
                    timeoutHandler.removeCallbacksAndMessages(null);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectState.set(BluetoothProfile.STATE_CONNECTED);
                        Logs.debug("Bluetooth", "进入通道连接！！！！ in thread " + Thread.currentThread());
                        // setNotification posts its work, so onReady below runs before the
                        // descriptor write is issued.
                        setNotification(serviceUuid, notifyUuid, true);
                        connectListener.onReady();
                    } else {
                        connectState.set(BluetoothProfile.STATE_DISCONNECTED);
                        String err = "onServicesDiscovered received: " + status;
                        Logs.error("Bluetooth", err);
                        gatt.disconnect();
                        closeGatt();
                        connectListener.onError(status, err);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logs.debug("Bluetooth",
                    "onCharacteristicRead status " + status + " in " + "thread " + Thread.currentThread() +
                            ",uuid=" + characteristic.getUuid() + ",value=" + new String(characteristic.getValue()));
            if (status == BluetoothGatt.GATT_SUCCESS && dataListener != null)
                dataListener.onRead(characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logs.debug("Bluetooth",
                    "onCharacteristicChanged in thread " + Thread.currentThread() + ",uuid=" + characteristic.getUuid() +
                            ",value=" + new String(characteristic.getValue()));
            // Notifications are reassembled synchronously on the callback thread;
            // handleReceivedData takes mBufferLock for that.
            handleReceivedData(characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logs.debug("Bluetooth",
                    "onCharacteristicWrite in thread " + Thread.currentThread() + ",uuid=" + characteristic.getUuid() +
                            ",value=" + new String(characteristic.getValue()));
            if (dataListener != null)
                dataListener.onWrite(characteristic.getUuid(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logs.debug("Bluetooth", "onDescriptorWrite in thread " + Thread.currentThread());
            if (dataListener != null)
                dataListener.onDescriptorWrite(descriptor.getUuid(), status);
            // The state becomes CONNECTED whatever the status, after the listener has seen the
            // result.
            connectState.set(BluetoothProfile.STATE_CONNECTED);
        }
    };

    /**
     * Receives data-level events. onNotify carries a complete, CRC-checked message with a null
     * UUID, and onError carries the numeric codes raised by this class.
     */
    public interface GattDataCallback {
        void onRead(byte[] value, int status);

        void onWrite(UUID uuid, int status);

        void onNotify(UUID uuid, byte[] value);

        void onDescriptorWrite(UUID uuid, int status);

        void onError(int status, String msg);
    }

    int getConnectionState() {
        return connectState.get();
    }

    void enqueue(byte[] message, int messageId) {
        // Null or empty messages are logged and dropped, so the queue only ever receives at least
        // one byte.
        if (message == null || message.length <= 0) {
            Logs.error("Bluetooth", "insertMessage: send data is " + message);
            return;
        }
        commandQueue.enqueue(message, messageId);
    }

    void write(byte[] data) {
        sendInChunks(data);
    }

    private ArrayList<byte[]> receivedPackets = new ArrayList<>();

    // Splits the wrapped message into packets that fit the packet buffer and writes them one after another
    // on a background thread.
    private void sendInChunks(final byte[] data) {
        // force re-calculate total size of received data as we are writing a new message
        mReceivedLength = 0;
        sending.set(true);
        // The work is handed to AppContext's post, so sendInChunks returns before any packet is
        // written. sending is set beforehand, so isSending already reports true at the moment of
        // the call.
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                byte[] wrapped = ByteUtils.wrapWithLength(data);
                int packetBufferLength = packetBuffer.length;
                // Ceiling of wrapped.length / 56. For example, 130 bytes gives 2 full packets plus
                // 18 bytes left over, so 3 packets; 112 bytes divides evenly into 2.
                int numberOfTransmission =
                        wrapped.length / (packetBufferLength) + ((wrapped.length % packetBufferLength > 0) ? 1 : 0);
                int offset;
                for (int i = 1; i <= numberOfTransmission; i++) {
                    // A 25 ms pause comes before every packet, including the first.
                    SystemClock.sleep(25);
                    offset = packetBuffer.length;
                    // Only the last packet can be shorter: for 130 bytes it copies 130 - 2*56 = 18
                    // bytes, while for 112 it copies a full 56. packetBuffer keeps bytes from the
                    // previous packet past that point, and offset tells wrapWithHeader how many
                    // bytes to use.
                    if (i == numberOfTransmission)
                        offset = wrapped.length - (i - 1) * packetBufferLength;
                    System.arraycopy(wrapped, (i - 1) * packetBufferLength, packetBuffer, 0, offset);
                    // a wrapped packet contains information of total number of packages & index of the package being sent
                    byte[] wp = ByteUtils.wrapWithHeader(numberOfTransmission, i, packetBuffer, offset);
                    // Sending stops at the first packet that cannot be written and leaves the rest
                    // of the message unsent.
                    boolean ok = writeWithRetry(wp);
                    if (!ok) {
                        // reset sending status if sending fails
                        sending.set(false);
                        return;
                    }
                }
                sending.set(false);
            }
        });
    }

    /**
     * CRC announced in bytes 4 and 5 of the first packet and compared once the last packet
     * arrives.
     */
    private int expectedCrc = 0;

    /**
     * Incoming packets are read as: byte 0 the total packet count, byte 1 this packet's 1-based
     * index. A first packet (index 1 or count 1, at least 8 bytes) carries the big-endian CRC in
     * bytes 4–5 and the payload length in bytes 6–7, with payload from byte 8. Later packets carry
     * payload from byte 4, and a 7-byte packet is a status reply for the head of commandQueue.
     */
    private void handleReceivedData(byte[] buffer) {
        synchronized (mBufferLock) {
            if (buffer == null || buffer.length == 0) {
                receiving.set(false);
                return;
            }

            // Anything shorter than the 4-byte header is ignored and ends reception.
            if (buffer.length < 4) {
                receiving.set(false);
                return;
            }

            receiving.set(true);
            // the first byte stands for the number of packages
            byte totalSize = buffer[0];
            Logs.debug("Bluetooth", "appendBuffer: totalSize=" + totalSize);
            // the second byte inicates the order of current package
            byte pkgOrder;
            pkgOrder = buffer[1];
            Logs.debug("Bluetooth", "appendBuffer: pkgOrder=" + pkgOrder);
            Logs.debug("Bluetooth", "appendBuffer: buffer length=" + buffer.length);

            // A first packet restarts reassembly: earlier partial data and the packet log are
            // discarded, and the buffer is sized from the declared length.
            if ((pkgOrder == 1 || totalSize == 1) && buffer.length >= 8) {
                receivedPackets.clear();
                receivedPackets.add(buffer);
                byte[] totalSizeBuff = new byte[2];
                System.arraycopy(buffer, 6, totalSizeBuff, 0, totalSizeBuff.length);

                byte[] crc = new byte[2];
                System.arraycopy(buffer, 4, crc, 0, crc.length);
                expectedCrc = ByteUtils.fromBytesBigEndian(crc);
                Logs.debug("Bluetooth", "appendBuffer: head CRC == " + Arrays.toString(crc));

                mReceivedData = null;
                mReceivedLength = 0;
                int declaredSize = ByteUtils.fromBytesBigEndian(totalSizeBuff);
                if (declaredSize < 0) {
                    receiving.set(false);
                    return;
                }
                mReceivedData = new byte[declaredSize];

                // The payload is copied only if it fits. With a declared length of 20 and a
                // 30-byte first packet, the 22 payload bytes do not fit and nothing is copied.
                if (buffer.length - 8 <= mReceivedData.length) {
                    System.arraycopy(buffer, 8, mReceivedData, 0, buffer.length - 8);
                    mReceivedLength += buffer.length - 8;
                }
                // For a multi-packet message the first packet is finished here. A one-packet
                // message falls through to the status check and the final CRC check below.
                if (totalSize != pkgOrder) {
                    return;
                }
            }

            receivedPackets.add(buffer);
            // Status reply: a zero in byte 4 confirms and drops the queued message. A non-zero
            // status resends the message up to 3 times; on the fourth failure the message is
            // dropped and error 16 is reported.
            if (buffer.length == 7) {
                receiving.set(false);
                byte status = buffer[4];
                if (status == 0) {
                    Logs.debug("Bluetooth", "appendBuffer: send Status=" + status);
                    resendCount = 0;
                    commandQueue.dropConfirmed();
                } else {
                    Logs.error("Bluetooth", "appendBuffer: send Status=" + status);
                    if (resendCount < 3) {
                        resendCount++;
                        Logs.error("Bluetooth", "appendBuffer: resend data repeatTime=" + resendCount);
                        commandQueue.resendHead();
                    } else {
                        commandQueue.dropConfirmed();
                        notifyError(16, "repeat data failed, please reconnect ble");
                    }
                }
            }

            // Later packets that arrive with no first packet seen are discarded.
            if (mReceivedData == null) {
                //表示后续数据到达，但头缺失???
                receiving.set(false);
                return;
            }
            // Appends this packet's payload after what is already stored and skips it if it would
            // run past the declared length. For example, with 20 declared and 12 stored, a 12-byte
            // packet adds 8 bytes and fills the buffer.
            if ((buffer.length - 4 + mReceivedLength) <= mReceivedData.length) {
                System.arraycopy(buffer, 4, mReceivedData, mReceivedLength, buffer.length - 4);
                mReceivedLength += buffer.length - 4;
            }
            Logs.debug("Bluetooth", "appendBuffer: totalSize=" + totalSize + ", pkgOrder=" + pkgOrder +
                    "mReceivedData=" + mReceivedData.length);

            // On the last packet the whole declared-length buffer is checksummed, including any
            // bytes never filled. A match delivers a copy through onNotify, while a mismatch only
            // logs every received packet in hex; with no dataListener, nothing is checked or
            // delivered. The state is cleared in every case, so the next first packet starts
            // fresh.
            if (totalSize == pkgOrder) {
                receiving.set(false);
                if (dataListener != null) {
                    byte[] crc = ByteUtils.intToBytes(Crc16.checksum(mReceivedData), 2);
                    Logs.debug("Bluetooth", "appendBuffer: check CRC == " + Arrays.toString(crc));
                    int recevedCrc = ByteUtils.fromBytesBigEndian(crc);
                    if (recevedCrc != expectedCrc) {
                        for (int i = 0; i < receivedPackets.size(); i++) {
                            byte[] temp = receivedPackets.get(i);
                            Logs.debug("Bluetooth", " CRC ERR index == " + i + ", byte2hex == " + StringUtils.bytesToHex(temp));
                        }
                    } else {
                        dataListener.onNotify(null, mReceivedData.clone());
                    }
                }
                mReceivedData = null;
                mReceivedLength = 0;
            }
        }
    }

    public boolean isReceiving() {
        return receiving.get();
    }

    public boolean isSending() {
        return sending.get();
    }
}
