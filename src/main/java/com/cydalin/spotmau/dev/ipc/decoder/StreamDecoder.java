/*
 * Routes incoming IPC packets by protocol number: video and audio go into bounded worker queues
 * (50 and 20), where a background thread decodes each packet and hands the result back to the
 * session through dispatchPacket on the matching channel. File-transfer packets are decrypted if
 * needed, saved to FileCache and forwarded on IOCTRL with their cache tag, and every other packet
 * goes to IOCTRL unchanged. start and stop are synchronized, but dispatch reads the worker fields
 * without locking. After stop nulls both workers, media packets are dropped until start builds new
 * ones.
 */
package com.cydalin.spotmau.dev.ipc.decoder;

import android.text.TextUtils;

import com.cydalin.common.thread.WorkerQueue;
import com.cydalin.core.av.AvUtils;
import com.cydalin.core.av.jni.H264Decoder;
import com.cydalin.core.cache.file.FileCache;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.body.SPAudioBody;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.core.p2p.protocol.body.SPStringBody;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.dev.ipc.IdSuffixFormatter;
import com.cydalin.spotmau.dev.ipc.IpcSession;
import com.cydalin.spotmau.dev.ipc.PacketBuffer;
import com.cydalin.spotmau.dev.ipc.PpcsSession;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * desc:接收PPCS的视频和音频包，对其进行解码。
 */
public class StreamDecoder {

    /**
     * The session supplies the encryption flag and key and the id suffix for thread names, and it
     * receives every decoded or forwarded packet.
     */
    private final PpcsSession ipc;
    private final IpcSession connection;
    private AudioThread audioDecoder;
    private VideoThread videoDecoder;

    /**
     * Both workers are built here but not started, so packets queue up and nothing decodes until
     * start is called.
     */
    public StreamDecoder(PpcsSession session, IpcSession connection) {
        this.ipc = session;
        this.connection = connection;
        this.audioDecoder = new AudioThread(new AudioDecoder2(this.ipc));
        this.videoDecoder = new VideoThread(new VideoFrameDecoder(this.ipc));
    }

    public synchronized void start() {
        // The null checks matter only after stop, which clears both fields; the first start reuses
        // the workers made in the constructor.
        if (videoDecoder == null) {
            videoDecoder = new VideoThread(new VideoFrameDecoder(ipc));
        }
        videoDecoder.startWorker();

        if (audioDecoder == null) {
            audioDecoder = new AudioThread(new AudioDecoder2(ipc));
        }
        audioDecoder.startWorker();
    }

    /**
     * Each worker is stopped and then joined so its thread has ended before the field is cleared;
     * an interrupted join is only printed, and the field is still nulled.
     */
    public synchronized void stop() {
        if (audioDecoder != null) {
            audioDecoder.stopWorker();
            try {
                audioDecoder.joinWorker();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            audioDecoder = null;
        }

        if (videoDecoder != null) {
            videoDecoder.stopWorker();
            try {
                videoDecoder.joinWorker();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoDecoder = null;
        }
    }

    /**
     * 分发数据包
     */
    public void dispatch(IpcPacket packet, boolean ignoreDecoding) {

        // 10:视频 11:音频 12:文件传输，其余按控制包处理
        switch (packet.header.proto) {
            case 10:
                dispatchVideo(packet);
                return;
            case 11:
                dispatchAudio(packet);
                return;
            case 12:
                handleFile(packet);
                return;
        }

        // Any protocol value other than 10, 11 or 12 reaches here and is passed on unchanged.
        sendControl(packet);
    }

    /**
     * 分发视频帧数据
     */
    private void dispatchVideo(IpcPacket packet) {
        // Copying the field into a local means a concurrent stop that nulls it between the check
        // and the call cannot cause a NullPointerException.
        VideoThread video = videoDecoder;
        if (video != null)
            video.enqueue(packet);
    }

    private void dispatchAudio(IpcPacket packet) {
        AudioThread audio = audioDecoder;
        if (audio != null)
            audio.enqueue(packet);
    }

    /**
     * Public so callers can push a packet straight to the IOCTRL channel, bypassing protocol
     * routing.
     */
    public void sendControl(IpcPacket packet) {
        ipc.dispatchPacket(connection, ProtocolDefines.SPIPCChannel.IOCTRL, packet);
    }

    private void handleFile(IpcPacket packet) {
        // Protocol 12 packets must carry an SPStringBody; any other body type throws
        // ClassCastException here.
        SPStringBody body = (SPStringBody) packet.body;
        if (ipc.getEncryptionEnabled()) {
            // The payload is replaced in place, so both the cache and the IOCTRL listener receive
            // the decrypted bytes.
            body.payload = decrypt(body.payload);
        }
        String tag = AvUtils.buildTag(ipc.deviceId, body.name);
        // An empty tag drops the packet silently, with nothing saved or dispatched.
        if (TextUtils.isEmpty(tag)) return;
        try {
            FileCache.getInstance().save(tag, body.payload);
            // Dispatch happens only after a successful save; an IOException skips it, so listeners
            // never get a tag with no cached file.
            ipc.dispatchPacket(connection, ProtocolDefines.SPIPCChannel.IOCTRL, packet, tag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by file handling and AudioThread and decrypts with the session's current key; being
     * protected, a subclass can override it.
     */
    protected byte[] decrypt(byte[] data) {
        return CoapCrypto.decryptBytes(data, ipc.getEncryptionKey());
    }

    /**
     * 获取已接收未处理的视频帧个数
     */
    public int getPendingCount() {
        // Counts only queued video packets and returns 0 once stop has cleared the video worker.
        if (videoDecoder != null) {
            return videoDecoder.getQueueSize();
        }
        return 0;
    }

    /**
     * Video worker backed by a queue of capacity 50, named with the session's id suffix.
     */
    private class VideoThread extends WorkerQueue<IpcPacket> {

        private final VideoFrameDecoder decoder;

        public VideoThread(VideoFrameDecoder decoder) {
            super("DcVideo" + IdSuffixFormatter.getIdSuffix(ipc), new LinkedBlockingQueue<IpcPacket>(50));
            this.decoder = decoder;
        }

        @Override
        protected boolean onWorkerStart() {
            // The native decoder is initialised when the worker starts and uninitialised in
            // onWorkerStop, so decoding is only valid while the worker runs.
            H264Decoder.init();
            return super.onWorkerStart();
        }

        @Override
        protected void onWorkerStop() {
            H264Decoder.uninit();
            if (ipc.hardwareDecoder != null) {
                // The session's hardware decoder is also released when the video worker stops.
                ipc.hardwareDecoder.release();
            }
            super.onWorkerStop();
        }

        @Override
        protected boolean processItem(IpcPacket packet) {
            // Video packets must carry an SPStatusBody.
            SPStatusBody body = (SPStatusBody) packet.body;

            DecodedFrame buff = decoder.decodeVideo(body);
            // decodeVideo returns null for dropped or undecodable frames, and these are skipped;
            // processItem reports true either way.
            if (buff != null) {
                ipc.dispatchPacket(connection, ProtocolDefines.SPIPCChannel.VIDEO, packet, buff);
            }
            return true;
        }
    }

    /**
     * Audio worker with a queue of capacity 20; unlike video, decryption happens here before the
     * decoder sees the payload.
     */
    private class AudioThread extends WorkerQueue<IpcPacket> {


        private final AudioDecoder2 audioDecoder;

        public AudioThread(AudioDecoder2 audioDecoder2) {
            super("DcAudio" + IdSuffixFormatter.getIdSuffix(ipc), new LinkedBlockingQueue<IpcPacket>(20));
            this.audioDecoder = audioDecoder2;
        }

        @Override
        protected boolean processItem(IpcPacket packet) {
            SPAudioBody body = (SPAudioBody) packet.body;
            // The whole audio payload is decrypted in place whenever encryption is enabled,
            // regardless of frame type.
            if (ipc.getEncryptionEnabled()) {
                body.payload = decrypt(body.payload);
            }
            PacketBuffer buff = audioDecoder.decode(body);
            if (buff != null) {
                ipc.dispatchPacket(connection, ProtocolDefines.SPIPCChannel.AUDIO, packet, buff);
            }
            return true;
        }
    }
}
