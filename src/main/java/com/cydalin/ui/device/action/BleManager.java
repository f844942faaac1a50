/*
 * Downloads a firmware package over HTTP, checks its MD5, and then runs an over-the-air upgrade of
 * a Bluetooth device from that file, reporting each stage to registered DeviceViewCallback
 * listeners on the main thread. startDownload fixes localFilePath, and startOta later reads the
 * file's header into the manufacturer, image, version and length fields. startOta then sends an
 * upgrade notification, and the device answers with an info request. sendMcuInfo replies with
 * those header fields. After that, replyMcuPkg answers each package request with the next bytes of
 * otaInputStream until the device sends an end request, which replyMcuStatus acknowledges. The
 * download must finish, or a matching file must already exist, before startOta is called, and
 * listeners must be added before any callback can reach them.
 */
package com.cydalin.ui.device.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydalin.bluetooth.util.ByteUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileMd5;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.IoUtils;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.McuFileInfoResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuFlagResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuInfoResPayload;
import com.cydalin.spotmau.coredev.coap.message.McuPkgReqPayload;
import com.cydalin.spotmau.coredev.coap.message.MucNotificationResPayload;
import com.cydalin.spotmau.coredev.gpb.util.BinaryUtils;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.bean.DevNewVerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Besides driving the upgrade, it receives BluetoothManager connection events and passes them on
 * as listener callbacks.
 */
public class BleManager implements BluetoothManager.ConnectionListener {
    /**
     * Stays null until the first addListener call; every notify method checks for null and empty
     * before posting.
     */
    private List<DeviceViewCallback> listeners;
    /**
     * Written by startDownload and read by the download thread and by analyzeMcuFile, so a later
     * startDownload changes the file that the next startOta opens.
     */
    private String localFilePath;
    /**
     * Each notify method posts through this handler, so listener callbacks run on the main looper
     * whichever thread raised them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only its length, 56, is used: the header fields are read only when the file holds more than
     * this many bytes.
     */
    private byte[] headerBuffer = new byte[56];
    /**
     * Opened by analyzeMcuFile and left positioned just past the header's length field, 62 bytes
     * into the file, so replyMcuPkg reads package data from there on.
     */
    private FileInputStream otaInputStream = null ;
    private DeviceBase device ;

    private int manufacturerId ;
    private int imageTypeId ;
    private int firmwareVersion ;
    /**
     * Payload length taken from the file header, not the file size; it is sent to the device as
     * fsz and is the divisor of the OTA progress.
     */
    private int totalLength ;
    /**
     * Reset to 0 by analyzeMcuFile, then increased by every skipped or sent byte count in
     * replyMcuPkg.
     */
    private int sentLength ;
    /**
     * Percentage of the HTTP download, written only by the download thread.
     */
    private int downloadProgress ;

    /**
     * Cleared before the first package request; while it is false, a first request at a nonzero
     * offset makes replyMcuPkg skip ahead to that offset.
     */
    private AtomicBoolean sending = new AtomicBoolean(false) ;
    /**
     * Set through setReplyPending; while true, the package loop stops asking for the next package
     * after the current reply.
     */
    private AtomicBoolean mcuInfoSent = new AtomicBoolean(false) ;

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the single instance
     * is created lazily without explicit locking.
     */
    private static class InstanceHolder {
        public static final BleManager INSTANCE = new BleManager();
    }

    private BleManager(){
    }

    public static BleManager getInstance(){
        return InstanceHolder.INSTANCE ;
    }

    /**
     * A null argument is ignored, and no listener is notified.
     */
    public void startDownload(DevNewVerInfo upgradeInfo){
        if(upgradeInfo == null)
            return ;
        // The path depends only on the version, so a second call for the same version finds the
        // earlier file and reuses it when its MD5 still matches.
        localFilePath = buildZipPath(upgradeInfo);
        if(FileUtils.exists(this.localFilePath)) {//文件存在，判断MD5是否正确
            String md5 = FileMd5.md5Hex(this.localFilePath);
            if (md5 != null && md5.equalsIgnoreCase(upgradeInfo.check_sum)) {//文件存在且MD5正确，success
                notifyDownloadResult(true);
                return ;
            }
        }
        // A missing or mismatched file is fetched on a new thread, and the result arrives later
        // through onDownloadResult.
        new Thread(new DownloadTask(upgradeInfo)).start();
    }

    /**
     * Reports only whether the adapter is on; link and validation state are checked in
     * requestUpdate.
     */
    public boolean isConnected(){
        return BluetoothManager.getInstance().isBluetoothOn() ;
    }

    /**
     * When the device is already connected and validated, listeners hear of the connection at
     * once. Otherwise a scan for deviceId starts unless one is running, and the outcome comes back
     * through the ConnectionListener callbacks below.
     */
    public void requestUpdate(String deviceId) {
        if(BluetoothManager.getInstance().isBluetoothOn() &&
                BluetoothManager.getInstance().isConnected() &&
                BluetoothManager.getInstance().isValidated()){
            notifyConnection(true);
        }else if(!BluetoothManager.getInstance().isScanning()){
            BluetoothManager.getInstance().scan(deviceId);
        }
    }

    public void startOta(DeviceBase mHalDevice){
        this.device = mHalDevice ;
        // This must run before the notification, because the notification carries firmwareVersion
        // read from the header here.
        analyzeMcuFile();
        // Clears any pause left from an earlier run so the package loop can proceed.
        setReplyPending(false);
        Logs.debug("BlueLockUpdateHelper", "writeOtaNotification: payload=" + CoapProxy.getInstance().buildOtaNotification(firmwareVersion).length);
        // The device's reply decides the next step: an info request leads on to sendMcuInfo, and a
        // status reply ends the run.
        BluetoothManager.getInstance().notifyUpgrade(device, firmwareVersion, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object data) {
               handleReply(errorCode, (Reply)data);
            }

            public void handleReply(int errorCode, Reply reply){
                Logs.debug("BlueLockUpdateHelper", "writeOtaNotification onResultCallback: reply=" + reply);
                // No reply counts as a failed upgrade.
                if(reply == null){
                    notifyFailed(false);
                }else{
                    // The device answers the notification either with a request for file info or
                    // with a final status; only code 5400, no upgrade needed, is not a failure.
                    if(reply.payload instanceof McuInfoResPayload)//发送mcuinfo
                        sendMcuInfo(reply);
                    else if(reply.payload instanceof MucNotificationResPayload) {
                        int code = ((MucNotificationResPayload)reply.payload).ec ;
                        if(code == 5400){
                            notifyNoUpgradeNeeded();
                        } else
                            notifyFailed(false);
                    }else {
                        notifyFailed(false);
                    }
                }
            }
        });
    }

    //发送设备端要用的mcuinfo
    private void sendMcuInfo(Reply reply){
        McuFileInfoResPayload mcuInfoResPayload = new McuFileInfoResPayload();
        // Status 0 plus the four header values parsed by analyzeMcuFile; if the header was not
        // read, they are 0 or left over from the previous file.
        mcuInfoResPayload.sts = 0 ;
        mcuInfoResPayload.mfr = manufacturerId ;
        mcuInfoResPayload.imt = imageTypeId ;
        mcuInfoResPayload.nv = firmwareVersion ;
        mcuInfoResPayload.fsz = totalLength ;
        Logs.debug("BlueLockUpdateHelper", "replyMcuInfo: mcuInfoResPayload="+mcuInfoResPayload.toJson());
        BluetoothManager.getInstance().replyMcuInfo(device, reply, mcuInfoResPayload, new ResultCallback() {
            @Override
            public void onResultCallback(int errorCode, Object data) {
                handleReply(errorCode, (Reply)data);
            }

            public void handleReply(int errorCode, Reply reply){
                // Both the transport code and the device's own reply code must be 200 before any
                // data is sent.
                if(errorCode == 200){
                    Logs.debug("BlueLockUpdateHelper", "replyMcuInfo onResultCallback: reply="+reply);
                    if(reply.errorCode == 200){
                        // Resetting here means that only the first package request after this info
                        // reply can trigger a skip to a nonzero offset.
                        sending.set(false);
                        // The device's answer to the info reply is expected to carry the first
                        // package request.
                        replyMcuPkg(reply);
                    }else{
                        BleManager.this.notifyFailed(false);
                    }
                }else{
                    BleManager.this.notifyFailed(false);
                }
            }
        });
    }

    /**
     * Called once from sendMcuInfo and then again from its own callback for each further package
     * request, so the transfer is a chain of request and reply pairs. A reply whose payload is not
     * a package request is ignored without notifying anyone.
     */
    public void replyMcuPkg(Reply reply){
        if(reply.payload instanceof McuPkgReqPayload) {
            McuPkgReqPayload mcuPkgReqPayload = (McuPkgReqPayload) reply.payload ;
            Logs.debug("BlueLockUpdateHelper", "replyMcuPkg: mcuPkgReqPayload=" + mcuPkgReqPayload.toString());
            // Offset and length come from the device's request.
            int offset = mcuPkgReqPayload.oft ;
            int dataLength = mcuPkgReqPayload.len;
            int mf = mcuPkgReqPayload.mfr ;
            int it = mcuPkgReqPayload.imt ;
            int bn = mcuPkgReqPayload.nv ;
            // With no open stream, nothing is sent and no listener is told.
            if (otaInputStream != null) {
                try {
                    // Counts the bytes left in the file from the current read position, that is,
                    // after the header and any data already read.
                    int available = otaInputStream.available();
                    if (offset == 0) {//开始传输
                        sending.set(true);
                    }

                    // Resume case, for example with 1000 bytes left and a first request at offset
                    // 200: the stream skips 200, sentLength grows by 200, and 800 bytes remain.
                    // After this point offset no longer moves the stream, so each packet is simply
                    // the next bytes read.
                    if (!sending.get() && available > offset && offset > 0) {
                        Logs.debug("BlueLockUpdateHelper", "replyMcuPkg: oft=" + offset);
                        sending.set(true);
                        otaInputStream.skip(offset);
                        sentLength += offset;
                        available = otaInputStream.available();
                    }

                    byte[] pkg;
                    // For example, with 300 bytes left and a request for 128, a full 128-byte
                    // packet is read. With 100 left, or exactly 128 left, the remainder is read as
                    // the last packet and the stream is closed. wrapPacket still receives the
                    // requested length in both cases.
                    if (available > dataLength) {//不是最后一包包
                        sentLength += dataLength;
                        byte[] pkgData = new byte[dataLength];
                        otaInputStream.read(pkgData, 0, pkgData.length);
                        pkg = ByteUtils.wrapPacket(dataLength, mf, it, bn, offset, pkgData);
                    } else {//最后一包, 结束
                        sentLength += available;
                        byte[] pkgData = new byte[available];
                        otaInputStream.read(pkgData, 0, pkgData.length);
                        pkg = ByteUtils.wrapPacket(dataLength, mf, it, bn, offset, pkgData);
                        IoUtils.closeQuietly(otaInputStream);
                    }
                    // For example, 512 sent of a 2048-byte total gives 25. The cap is needed
                    // because sentLength counts file bytes while totalLength comes from the
                    // header, and the two need not agree.
                    int progress = sentLength * 100 / totalLength;
                    if (progress > 100) {
                        progress = 100;
                    }
                    Logs.debug("BlueLockUpdateHelper", "replyMcuPkg: progress=" + progress);
                    notifyProgress(progress);

                    BluetoothManager.getInstance().replyMcuPkg(device, reply, pkg, new ResultCallback() {
                        @Override
                        public void onResultCallback(int errorCode, Object data) {
                            handleReply(errorCode, (Reply)data);
                        }

                        public void handleReply(int errorCode, Reply reply){
                            // As in sendMcuInfo, both codes must be 200; anything else ends the
                            // run as a failure.
                            if(errorCode == 200 && reply != null && reply.errorCode == 200) {
                                Logs.debug("BlueLockUpdateHelper", "replyMcuPkg onReply:reply=" + reply);
                                if (reply.uri.equals(CoapPath.V4_DEV_OTA_UPGRADE_END.getPath())) {//传输结束请求
                                    replyMcuStatus(reply);
                                } else if (reply.uri.equals(CoapPath.V4_DEV_OTA_OPKG.getPath())) {
                                    if (!mcuInfoSent.get()) {//未暂停回复时继续发送下一包
                                        replyMcuPkg(reply);
                                    }
                                } else {
                                    // Any other uri ends the transfer as a failure.
                                    notifyFailed(false);
                                }
                            }else{
                                notifyFailed(false);
                            }
                        }
                    });

                } catch (IOException e) {
                    // A read failure here is logged and reported to the listeners as a failure.
                    e.printStackTrace();
                    notifyFailed(false);
                }
            }
            // Logged even when no stream was open and nothing was sent.
            Logs.debug("BlueLockUpdateHelper", "replyMcuPkg: sendSize=" + sentLength + ", totalLength=" + totalLength);
        }
    }

    /**
     * Only a McuFlagResPayload is handled; any other payload leaves the run without a final
     * callback.
     */
    private void replyMcuStatus(Reply reply){
        if(reply.payload instanceof McuFlagResPayload) {
            McuFlagResPayload mcuFlagResPayload = (McuFlagResPayload) reply.payload ;
            if(mcuFlagResPayload.sts == 1){//传输终止
                notifyCanceled();
            }else {
                // The device's flag payload is sent back with flg set to 0.
                mcuFlagResPayload.flg = 0 ;
                Logs.debug("BlueLockUpdateHelper", "replyMcuInfo: mcuInfoResPayload=" + mcuFlagResPayload.toJson());
                BluetoothManager.getInstance().replyMcuUpgrade(device, reply, mcuFlagResPayload, new ResultCallback() {
                    @Override
                    public void onResultCallback(int errorCode, Object data) {
                        handleReply(errorCode, (Reply)data);
                    }

                    public void handleReply(int errorCode, Reply reply) {
                        // notifyFailed passes its argument to onOtaFinished, so a 200 reports a
                        // finished upgrade and any other code reports a failed one.
                        notifyFailed(errorCode == 200);
                    }
                });
            }
        }
    }

    //解析OTA文件头部信息
    private void analyzeMcuFile(){
        // Reset for each run, so progress starts from zero even when the same file is sent again.
        sentLength = 0 ;
        // If the file is missing, the header fields and the stream keep whatever the previous run
        // left.
        if (FileUtils.exists(this.localFilePath)) {
            byte[] manufacturerIdBuffer = new byte[2];
            byte[] imageIdBuffer = new byte[2];
            byte[] firmwareVersionBuffer = new byte[4];
            byte[] totalLengthBuffer = new byte[4];

            try {
                // Closes any stream left from an earlier attempt before it is reopened.
                IoUtils.closeQuietly(otaInputStream);
                otaInputStream = new FileInputStream(localFilePath) ;
                Log.d("BlueLockUpdateHelper", "analyzeMcuFileData: ota total="+otaInputStream.available());
                // Layout read here: skip 10 bytes, then 2-byte manufacturer, 2-byte image type,
                // 4-byte version, skip 40, then 4-byte length. That makes 62 bytes, all decoded
                // little-endian below. A file of 56 bytes or fewer leaves every buffer zeroed, so
                // all four fields become 0.
                if(otaInputStream.available() > headerBuffer.length) {//warp tag 56byte
                    otaInputStream.skip(10);
                    otaInputStream.read(manufacturerIdBuffer, 0, manufacturerIdBuffer.length);
                    otaInputStream.read(imageIdBuffer, 0, imageIdBuffer.length);
                    otaInputStream.read(firmwareVersionBuffer, 0, firmwareVersionBuffer.length);
                    otaInputStream.skip(40);
                    otaInputStream.read(totalLengthBuffer, 0, totalLengthBuffer.length);
                }
                manufacturerId = BinaryUtils.bytesToIntLittle(manufacturerIdBuffer);
                Logs.debug("BlueLockUpdateHelper", "analyzeMcuFileData: manufacturerId=" + manufacturerId);
                imageTypeId = BinaryUtils.bytesToIntLittle(imageIdBuffer);
                Logs.debug("BlueLockUpdateHelper", "analyzeMcuFileData: imageTypeId=" + imageTypeId);
                firmwareVersion = BinaryUtils.bytesToIntLittle(firmwareVersionBuffer);
                Logs.debug("BlueLockUpdateHelper", "analyzeMcuFileData: firmwareVersion=" + firmwareVersion);
                totalLength = BinaryUtils.bytesToIntLittle(totalLengthBuffer);
                Logs.debug("BlueLockUpdateHelper", "analyzeMcuFileData: tagLength=" + totalLength);
                Log.d("BlueLockUpdateHelper", "analyzeMcuFileData: ota content="+otaInputStream.available());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 添加监听器
     */
    public void addListener(DeviceViewCallback listener) {
        // A null listener is ignored.
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            this.listeners = new ArrayList<DeviceViewCallback>();
        }
        this.listeners.add(listener);
        // Each added listener registers this manager with BluetoothManager again.
        BluetoothManager.getInstance().addListener(this);
    }

    /**
     * 移除监听器
     */
    public void removeListener(DeviceViewCallback listener) {
        // Expects addListener to have created the list already.
        if (listener != null) {
            this.listeners.remove(listener);
        }
        // Removing any one listener unregisters this manager from BluetoothManager, even if other
        // listeners remain.
        BluetoothManager.getInstance().removeListener(this);
    }

    /**
     * Sends download percentages to listeners. Like every notify method here, it checks the list
     * on the calling thread and loops over the listeners later on the main thread.
     */
    private void notifyStepChange(final int value) {
        if (listeners == null || listeners.isEmpty())
            return;

         mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.updateDownloadProgress(value);
            }
            }
         }) ;
    }

    /**
     * Reports whether the package is present with a matching MD5, either found on disk or just
     * downloaded.
     */
    private void notifyDownloadResult(final boolean success) {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.onDownloadResult(success);
            }
            }
         }) ;
    }

    /**
     * Forwards the two scan states unchanged to every listener.
     */
    private void notifyScanFinished(final boolean deviceState, final boolean cloudState) {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceViewCallback listener : listeners) {
                    listener.onScanFinished(deviceState, cloudState);
                }
            }
        }) ;
    }

    /**
     * Used both for an already-valid link and for the connect-fail and validated events.
     */
    private void notifyConnection(final boolean connected) {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.onConnectionBluetoothCallback(connected);
            }
            }
         }) ;

    }

    private void notifyConnectFailed() {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.onConnectFailed();
            }
            }
         }) ;
    }

    /**
     * Upgrade transfer progress, from 0 to 100, kept separate from download progress.
     */
    private void notifyProgress(final int progress) {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.updateOtaProgress(progress);
            }
            }
         }) ;
    }

    /**
     * The flag is a success indicator: false marks a failed upgrade, and true comes only from the
     * final acknowledgement in replyMcuStatus.
     */
    private void notifyFailed(final boolean success) {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceViewCallback listener : listeners) {
                    listener.onOtaFinished(success);
                }
            }
        }) ;

    }

    /**
     * Raised when the device answers the notification with code 5400.
     */
    private void notifyNoUpgradeNeeded() {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceViewCallback listener : listeners) {
                    listener.onNoUpgradeNeeded();
                }
            }
        }) ;
    }

    /**
     * Raised when the device's end request carries status 1.
     */
    private void notifyCanceled() {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.onCanceled();
            }
            }
         }) ;
    }

    private void notifyGpsState(final boolean enabled) {
        if (listeners == null || listeners.isEmpty())
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            for (DeviceViewCallback listener : listeners) {
                listener.onGpsStateChanged(enabled);
            }
            }
         }) ;
    }

    /**
     * For example, version "1.2" gives <files dir>/devUpdate/<package name>1.2.zip, with nothing
     * between the package name and the version. A null info gives an empty version.
     */
    private String buildZipPath(DevNewVerInfo upgradeInfo) {
        String version = upgradeInfo == null ? "" : upgradeInfo.version;
        StringBuffer buffer = new StringBuffer();
        buffer.append(AppContext.getInstance().getFilesDirPath())
                .append(File.separator).append("devUpdate").append(File.separator)
                .append(AppContext.getInstance().getPackageName()).append(version)
                .append(".").append("zip");
        return buffer.toString();

    }

    /**
     * Runs on its own thread, writes to the current localFilePath, and reports through
     * notifyStepChange and notifyDownloadResult.
     */
    private class DownloadTask implements Runnable{
        private DevNewVerInfo upgradeInfo;

        private DownloadTask(DevNewVerInfo upgradeInfo){
            this.upgradeInfo = upgradeInfo;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream input = null;
            OutputStream output = null;
            // Removes any earlier or partial file so the new one is written from scratch.
            FileUtils.deleteFile(localFilePath);
            try {
                URL url = new URL(upgradeInfo.path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.connect();
                // This is -1 when the server sends no length; the completeness check below accepts
                // that case.
                int totalLength = conn.getContentLength();
                input = conn.getInputStream();
                output = new FileOutputStream(localFilePath);

                byte[] data = new byte[4096];
                int total = 0;
                int count = input.read(data);
                while (count != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // The long multiply keeps large files from overflowing; for example, 409600 of
                    // 819200 bytes gives 50. With an unknown length, progress stays 0.
                    downloadProgress = totalLength > 0 ? (int) (total * 100L / totalLength) : 0;
                    Logs.info("BlueLockUpdateHelper","mCurProgress == "+downloadProgress);
                    notifyStepChange(downloadProgress);
                    count = input.read(data);
                    // The end of the stream resets the stored percentage and leaves the loop, so
                    // the last notified value is from the chunk before.
                    if (count == -1) {
                        downloadProgress = 0;
                        break;
                    }
                }

                output.flush();

                // The body is complete when the byte count matches the header, or when the length
                // was unknown and at least one byte arrived.
                if(totalLength == total || (totalLength == -1 && total > 0)) {
                    String md5 = FileMd5.md5Hex(localFilePath);
                    if (md5 != null && md5.equalsIgnoreCase(upgradeInfo.check_sum)) {
                        Logs.info("BlueLockUpdateHelper", "download =====success========");
                        notifyDownloadResult(true);
                    } else {
                        Logs.error("BlueLockUpdateHelper", "download md5 mismatch");
                        // A file with the wrong checksum is deleted so the next startDownload
                        // fetches it again.
                        FileUtils.deleteFile(localFilePath);
                        notifyDownloadResult(false);
                    }
                } else {
                    notifyDownloadResult(false);
                }
            } catch (Exception e) {
                downloadProgress = 0;
                Logs.error("BlueLockUpdateHelper",e.toString());
                notifyDownloadResult(false);
            } finally {
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(output);
            }

        }
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanFinish(boolean success) {
        // Reports false for both states whatever the scan result was.
        notifyScanFinished(false, false);
    }

    @Override
    public void onConnectFail() {
        Logs.debug("BlueLockUpdateHelper", "onDisconnect: ");
        notifyConnection(false);
    }

    @Override
    public void onValidated() {
        // A validated link is reported to listeners as connected.
        notifyConnection(true);
    }

    @Override
    public void onValidateFail() {
        notifyConnectFailed();
    }

    @Override
    public void onGpsStateChanged(boolean gpsEnabled) {
        notifyGpsState(gpsEnabled);
    }

    /**
     * Passing true pauses the package loop after the current packet's reply; startOta passes
     * false.
     */
    public void setReplyPending(boolean pending){
        mcuInfoSent.set(pending);
    }
}
