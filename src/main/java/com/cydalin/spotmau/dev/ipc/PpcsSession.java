/*
 * Manages one P2P camera session on top of an IpcSession connection. It subscribes to and
 * unsubscribes from the audio and video channels, and it builds and sends outgoing control
 * packets: access auth, microphone audio that is G.711 encoded and optionally encrypted, and a
 * pause ack. Incoming packets and state changes arrive through dispatchPacket and dispatchState;
 * they reach only the current connection's weakly held ChannelListeners and are copied to the
 * muxer when one is set. Playback position is derived from the SPRecordFileBody stored by
 * setPlaybackStats and is pushed to progressListener at most about once per second. setConnection
 * must run before the methods that dereference connection without a null check.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.decoder.util.G711Codec;
import com.p2p.pppp_api.PPCS_APIs;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.core.av.CodecConfigReader;
import com.cydalin.core.av.model.VideoSize;
import com.cydalin.core.av.codec.VideoHardwareDecoder;
import com.cydalin.core.av.interfaces.AudioSampleCallback;
import com.cydalin.core.av.jni.FFmpegMuxing;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.body.SPAudioBody;
import com.cydalin.core.p2p.protocol.body.SPDataBody;
import com.cydalin.core.p2p.protocol.body.SPPayloadBody;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.dev.ipc.listener.ChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.InitListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class PpcsSession implements AudioSampleCallback, InitListener {
    /**
     * Process-wide flag. It is set before PPCS_Initialize runs, so a failed initialization is only
     * logged and is not retried.
     */
    private static boolean ppcsInitialized;
    /**
     * When true, reportPosition uses reportPositionAbsolute, which treats timestamps as frame
     * indices; when false it uses reportPositionRelative, which works in milliseconds.
     */
    public final boolean relativeTimeline;
    public String deviceId;
    public IpcSession connection;
    public InitListener.Callback progressListener;
    /**
     * A value of -1 means not yet known; startVideo resets all three timing fields to -1.
     */
    public AtomicLong videoTimeUs = new AtomicLong(-1); //Position，当前画面时间戳
    public AtomicLong audioTimeUs = new AtomicLong(-1);
    public AtomicLong durationUs = new AtomicLong(-1);
    public AtomicInteger frameCount = new AtomicInteger(0);
    public AtomicReference<Bitmap> snapshotBitmap = new AtomicReference<Bitmap>();
    /**
     * Listeners are held weakly, so a registered listener is not kept alive by this session;
     * cleared references are skipped during dispatch.
     */
    public CopyOnWriteArrayList<WeakReference<ChannelListener>> observers = new CopyOnWriteArrayList<WeakReference<ChannelListener>>();
    public int defaultWidth = 640;
    public int defaultHeight = 360;
    public VideoHardwareDecoder hardwareDecoder;
    /**
     * Stays null until setPlaybackStats is called; while it is null, both position reporters
     * return without reporting.
     */
    public AtomicReference<SPRecordFileBody> playbackStats = new AtomicReference<SPRecordFileBody>();
    public volatile boolean active = true;
    public volatile boolean paused = false;
    /**
     * Milliseconds value of the last onFrame report, or -1 when nothing has been reported since
     * startVideo.
     */
    long lastReportedPosition = -1;
    private final IpcAudioChannel streamSink;
    private final PacketFactory packetBuilder;
    /**
     * Runs the snapshot save in init; setExecutor can replace it with another non-null executor.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private AudioRecorder recorder;
    private volatile String encryptionKey;
    /**
     * When non-null, every packet passed to dispatchPacket is also written here; releaseMuxer
     * stops it and clears it.
     */
    private volatile FFmpegMuxing muxer = null;
    private int frameRate = 15;
    /**
     * When true, sendAudioPacket encrypts each payload with encryptionKey before it is packed.
     */
    private volatile boolean encryptionEnabled = false;
    private boolean hardwareDecodeRequested = false;

    public PpcsSession(String deviceId, PacketFactory packetBuilder, IpcAudioChannel streamSink, boolean relativeTimeline, boolean hardwareDecode) {
        this.deviceId = deviceId;
        this.relativeTimeline = relativeTimeline;
        this.hardwareDecodeRequested = hardwareDecode;
        this.packetBuilder = packetBuilder;
        this.streamSink = streamSink;
        //add streamSink to observers
        observers.add(new WeakReference<ChannelListener>(this.streamSink));

        //init hardware video decoder
        if (isHardwareDecodeSupported()) {
            // If no maximum size is found, hardwareDecoder stays null even when hardware decoding
            // is supported.
            VideoSize maxSize = CodecConfigReader.findMaxVideoSize();
            Logs.debug("WsIPCSPC", "video hardware decode support size:" + maxSize);
            if (maxSize != null) {
                hardwareDecoder = new VideoHardwareDecoder(maxSize.getWidth(), maxSize.getHeight());
            }
        }
    }

    /**
     * dispatchPacket and dispatchState drop events whose sender is not this connection, so
     * replacing it silences the previous one.
     */
    public void setConnection(IpcSession conn) {
        this.connection = conn;
    }

    public void connect() {
        connection.start();
    }

    public void disconnect() {
        connection.stop();
    }

    public void pause() {
        connection.connect();
    }

    public void resume() {
        connection.retry();
    }

    /**
     * Returns -1 without side effects when not connected. Capture starts before the audio channel
     * is subscribed, and stopAudio undoes the two steps in reverse order.
     */
    public int startAudio() {
        if (!connection.isConnected())
            return -1;
        streamSink.startCapture();
        connection.subscribe(ProtocolDefines.SPIPCChannel.AUDIO);
        return 0;
    }

    public int stopAudio() {
        if (!connection.isConnected())
            return -1;

        connection.unsubscribe(ProtocolDefines.SPIPCChannel.AUDIO);
        streamSink.stopCapture();
        return 0;
    }

    public void startPlayback() {
        if (streamSink != null)
            streamSink.startChannel();
    }

    public void stopPlayback() {
        if (streamSink != null)
            streamSink.stopChannel();
    }

    /**
     * Clears timing state so that position reporting for the new stream starts fresh; because
     * lastReportedPosition is -1, the relative reporter fires on its first valid frame.
     */
    public int startVideo() {
        videoTimeUs.set(-1);
        audioTimeUs.set(-1);
        durationUs.set(-1);
        frameCount.set(0);
        lastReportedPosition = -1;
        connection.subscribe(ProtocolDefines.SPIPCChannel.VIDEO);
        return 0;
    }

    public int stopVideo() {
        connection.unsubscribe(ProtocolDefines.SPIPCChannel.VIDEO);
        return 0;
    }

    public void releaseMuxer() {
        if (muxer != null) {
            muxer.stop();
            muxer = null;
        }
    }

    public void startRecording() {
        // The recorder is created once, with this session registered, so captured audio flows into
        // onAudioSamples; later calls reuse it. addRecorderListener does nothing until this has
        // run.
        if (recorder == null) {
            recorder = new AudioRecorder();
            recorder.addListener(this);
        }
        recorder.start();
    }

    public void stopRecording() {
        if (recorder == null)
            return;
        recorder.stop();
    }

    public void setFrameRate(int value) {
        this.frameRate = value;
    }

    @Override
    public void init(Context context, final String path) {
        // Saves the snapshot off the caller's thread. If no snapshot is stored it returns
        // silently, and onReady fires only when the save succeeds.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = snapshotBitmap.get();
                if (bitmap == null)
                    return;
                boolean saved = FileUtils.saveBitmap(bitmap, path);
                Logs.debug("save snapshot#" + deviceId + "-" + saved);
                if (saved && progressListener != null) {
                    progressListener.onReady(PpcsSession.this);
                }
            }
        });
    }

    public void setExecutor(ExecutorService executor) {
        // A null executor is ignored, and the current one is kept.
        if (executor == null)
            return;
        this.executor = executor;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public void sendAccessAuth(byte[] auth) {
        IpcPacket pkt = null;
        try {
            // Builds a CON control packet carrying the auth bytes. If building fails after the
            // packet exists, the packet goes to local IOCTRL listeners instead of being sent.
            pkt = packetBuilder.createCtrlPacket((byte) 1);
            pkt.header.ctrlType = ProtocolDefines.SPCtrlType.CON;
            ((SPPayloadBody) pkt.body).payload = auth;
            pkt.make();
        } catch (Exception e) {
            Logs.error("WsIPCSPC", "---send access auth pkt err--" + e);
            //failed: just forward to listeners
            if (pkt != null)
                dispatchPacket(connection, ProtocolDefines.SPIPCChannel.IOCTRL, pkt);
            return;
        }
        //try to send...
        Logs.debug("WsIPCSPC", "try access auth ...");
        connection.sendIoCtrl(pkt);
    }

    public void sendAudioPacket(byte[] bytes, long timestamp, int codecId) {
        IpcPacket pkt = null;
        try {
            pkt = packetBuilder.createCtrlPacket((byte) 100);
            pkt.header.ctrlType = ProtocolDefines.SPCtrlType.NON;
            //try encrypt first
            if (getEncryptionEnabled()) {
                // Encryption happens before the bytes are put in the body, so when it is enabled
                // the packet carries only ciphertext.
                bytes = CoapCrypto.encryptBytes(bytes, getEncryptionKey());
            }
            SPDataBody body = (SPDataBody) pkt.body;
            body.payload = bytes;
            // The cast keeps only the low 32 bits of the timestamp, so values above
            // Integer.MAX_VALUE wrap.
            body.timeStamp = (int) timestamp;
            body.codecId = (byte) codecId;
            pkt.make();
        } catch (Exception e) {
            Logs.error("WsIPCSPC", "---send audio pkt err--" + e);
            if (pkt != null)
                dispatchPacket(connection, ProtocolDefines.SPIPCChannel.IOCTRL, pkt);
            return;
        }
        connection.sendIoCtrl(pkt);
    }

    public void sendPauseTransmit() {
        IpcPacket pkt = null;
        try {
            // Builds an ACK packet for the pause request and sends it over the control channel.
            pkt = packetBuilder.createAckPacket((byte) 2);
            pkt.header.ctrlType = ProtocolDefines.SPCtrlType.ACK;
            pkt.make();
        } catch (Exception e) {
            Logs.error("WsIPCSPC", "---send pause transmite pkt err--" + e);
            //failed: just forward to listeners
            dispatchPacket(connection, ProtocolDefines.SPIPCChannel.IOCTRL, pkt);
        }
        //try to send...
        connection.sendIoCtrl(pkt);
    }

    @Override
    public void onAudioSamples(short[] samples, int length, long timeStamp, double energy) {
        Logs.debug("WsIPCSPC", "[Audio] record:" + length + ", de" + energy);
        try {
            // One output byte per input sample: length samples encode into a buffer of length
            // bytes, which is sent with codec id 6.
            byte[] encodedPayload = new byte[length];
            G711Codec.encode(482, samples, length, encodedPayload);
            sendAudioPacket(encodedPayload, timeStamp, 6);
        } catch (Exception e) {
            Logs.error("WsIPCSPC", "[Audio] record err-" + e);
        }
    }

    public void addListener(ChannelListener listener) {
        // Duplicate and null listeners are both ignored, so each listener is registered at most
        // once.
        int index = CollectionUtils.indexOf(observers, listener);
        if (listener == null || index >= 0) {
            return;
        }
        observers.add(new WeakReference<ChannelListener>(listener));
    }

    public void removeListener(ChannelListener listener) {
        if (listener == null) {
            return;
        }

        int index = CollectionUtils.indexOf(observers, listener);
        if (index < 0) {
            return;
        }

        // Removes only the first weak reference that matches the listener.
        observers.remove(index);
    }

    public void addRecorderListener(AudioSampleCallback listener) {
        if (recorder != null)
            recorder.addListener(listener);
    }

    public void removeRecorderListener(AudioSampleCallback listener) {
        if (recorder != null)
            recorder.removeListener(listener);
    }

    public void dispatchPacket(IpcSession sender, ProtocolDefines.SPIPCChannel channel, IpcPacket packet) {
        // Same as the four-argument form, with a null extra.
        dispatchPacket(sender, channel, packet, null);
    }

    public void dispatchPacket(IpcSession sender, ProtocolDefines.SPIPCChannel channel, IpcPacket packet, Object extra) {
        // ignore events from a connection that is no longer the current one
        if (sender != connection)
            return;

        // Iterates over a copy, so listeners may add or remove observers during their callbacks
        // without affecting this pass.
        final List<WeakReference> cloneObservers = (List<WeakReference>) observers.clone();
        ChannelListener listener = null;
        for (WeakReference item : cloneObservers) {
            if (item == null) {
                continue;
            }

            listener = (ChannelListener) item.get();
            if (listener == null) {
                continue;
            }

            // Channel filtering applies only to listeners; the muxer below receives every packet
            // no matter which channel it came on.
            if (listener.getInterestedChannel().contains(channel)) {
                listener.onChannelData(this, channel, packet, extra);
            }
        }

        // Media goes to the muxer only after every interested listener has handled the packet.
        forwardToMuxer(packet);
    }

    private void forwardToMuxer(IpcPacket packet) {
        if (muxer != null) {
            // An SPStatusBody is written as a video frame with its key-frame flag, and an
            // SPAudioBody as audio samples; other bodies are skipped. Timestamps are cast to int.
            if (packet.body instanceof SPStatusBody) {
                final SPStatusBody body = (SPStatusBody) packet.body;
                muxer.writeVideoFrame(body.data, body.data.length, body.isKeyValid(), (int) body.timeStamp);
            } else if (packet.body instanceof SPAudioBody) {
                final SPAudioBody body = (SPAudioBody) packet.body;
                muxer.writeAudioSamples(body.data, body.data.length, (int) body.timeStamp);
            }
        }
    }

    /**
     * Unlike dispatchPacket, there is no channel filter here, so every live listener gets each
     * state change.
     */
    public void dispatchState(IpcSession sender, ProtocolDefines.SPIPCState state, int param) {
        if (sender != connection)
            return;

        final List<WeakReference> cloneObservers = (List<WeakReference>) observers.clone();
        ChannelListener listener = null;
        for (WeakReference item : cloneObservers) {
            if (item == null)
                continue;
            listener = (ChannelListener) item.get();
            if (listener == null) {
                continue;
            }

            listener.onChannelState(this, state, param);
        }
    }

    public void setPlaybackStats(SPRecordFileBody recordInfo) {
        playbackStats.set(recordInfo);
    }

    public boolean getEncryptionEnabled() {
        return encryptionEnabled;
    }

    public void setEncryptionEnabled(boolean enabled) {
        this.encryptionEnabled = enabled;
    }

    private int width;
    private int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getBufferSize() {
        // The larger size is returned only when width is exactly 1920; any other width, including
        // 0 before setSize, gets the 720p size.
        final int SIZE_1080P = 4147200;
        final int SIZE_720P = 1843200;
        if (width == 1920) {
            return SIZE_1080P;
        }
        return SIZE_720P;
    }

    public void setEncryptionKey(String key) {
        this.encryptionKey = key;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * relativeTimeline true selects the frame-index reporter and false selects the millisecond
     * reporter.
     */
    public void reportPosition(PlayerListener sender, long timeStamp, long basePts) {
        if (relativeTimeline) {
            reportPositionAbsolute(sender, timeStamp, basePts);
        } else {
            reportPositionRelative(sender, timeStamp, basePts);
        }
    }

    public void reportPositionAbsolute(PlayerListener sender, long timeStamp, long basePts) {
        SPRecordFileBody recordInfo = playbackStats.get();
        // basePts must be non-negative even though this path uses it for nothing else.
        if (recordInfo == null || recordInfo.videoTotalFrame < 0 || basePts < 0) {
            // too early, ignore...
            return;
        }

        //timeStamp: frame index (int)
        if (timeStamp >= 0 && recordInfo.videoFps > 0) {
            long diff = recordInfo.videoTotalFrame - timeStamp;
            // Reports completion when within two frames of the end. For example, with 300 total
            // frames, index 298 gives diff 2 and reports videoTotalLen.
            if (diff <= 2) {
                //finished
                if (progressListener != null) {
                    progressListener.onFrame(this, sender, recordInfo.videoTotalLen);
                }
                return;
            }

            // Frame index to milliseconds: index 45 at 15 fps gives 3000. Starting from -1, frame
            // 0 gives a difference of 1 and is skipped, while frame 15 gives 1000 - (-1) = 1001
            // and is reported.
            final long frameTimeStamp = (int) (timeStamp * 1000f / recordInfo.videoFps);
            if (frameTimeStamp - lastReportedPosition >= 1000) {
                Logs.verbose("WsIPCSPC", "update:" + timeStamp + "/" + (int) recordInfo.videoFps + "-" + recordInfo.videoTotalFrame + "=" + frameTimeStamp);
                lastReportedPosition = frameTimeStamp;
                if (progressListener != null) {
                    progressListener.onFrame(this, sender, lastReportedPosition);
                }
            }
        }
    }

    private void reportPositionRelative(PlayerListener sender, long timeStamp, long basePts) {
        SPRecordFileBody recordInfo = playbackStats.get();
        if (recordInfo == null || recordInfo.videoTotalFrame < 0) {
            // too early, ignore...
            return;
        }

        //timeStamp: absolute time (ms)
        if (timeStamp >= 0 && basePts >= 0) {
            // Elapsed milliseconds since basePts. For example, with base 10000 the first timestamp
            // 10500 reports 500, a later 11200 (difference 700) is skipped, and 11600 reports
            // 1600.
            long position = timeStamp - basePts;
            if (lastReportedPosition < 0 || (position - lastReportedPosition > 1000)) {
                // following update will be somewhat delay (about every 1 sec)
                Logs.verbose("WsIPCSPC", "update:" + timeStamp + "-" + basePts + "=" + position);
                lastReportedPosition = position;
                if (progressListener != null) {
                    progressListener.onFrame(this, sender, lastReportedPosition);
                }
            } else if (Math.abs(position - recordInfo.videoTotalLen) < 800) {
                //finished
                if (progressListener != null) {
                    progressListener.onFrame(this, sender, recordInfo.videoTotalLen);
                }
            }
        }
    }

    public boolean isHardwareDecodeSupported() {
        // All three conditions must hold: the manufacturer matches one of two names ignoring case,
        // the constructor flag is set, and the API level is at least 23. The constructor checks
        // this once to decide whether to create hardwareDecoder.
        boolean isSupportedVendor = Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
        return isSupportedVendor && hardwareDecodeRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //report current buffer size (read only)
    public int getBufferLevel() {
        // Returns 0 when no connection has been set.
        return connection != null ? connection.getPendingCount() : 0;
    }

    @Override
    public String toString() {
        return "IPC{" +
                "id='" + deviceId + "\'" +
                '}';
    }

    public static void initPpcsApi(String license) {
        if (ppcsInitialized)
            return;
        ppcsInitialized = true;
        // The license string is converted with the platform's default charset, and a negative
        // return value is treated as failure.
        int ret = PPCS_APIs.PPCS_Initialize(license.getBytes());
        if (ret < 0) {
            Logs.error("WsIPCSPC", "---init ppcs api error#" + ret);
        }
    }
}
