/*
 * Decodes video payloads in one of two modes picked by the session's paused flag. decodeH264
 * yields a raw AVFrame from the session's hardware decoder, falling back to the native software
 * decoder. decodeBitmap paces frames against clocks stored on the session (videoTimeUs,
 * audioTimeUs, durationUs, frameCount), drops late frames and everything before the first I-frame,
 * and turns RGB565 output into a Bitmap. Each calling thread reuses its own output buffer.
 */
package com.cydalin.spotmau.dev.ipc.decoder;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.jni.AVFrame;
import com.cydalin.core.av.jni.H264Decoder;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.spotmau.coredev.coap.extend.CoapCrypto;
import com.cydalin.spotmau.dev.ipc.PpcsSession;

import java.nio.ByteBuffer;

/**
 * desc:视频帧解码器；解码IPC端返回的视频帧
 */
public class VideoFrameDecoder {

    private PpcsSession ipc;
    /**
     * Static and thread-local, so each decoding thread keeps one output buffer across frames and
     * decoder instances.
     */
    private static final ThreadLocal<byte[]> buffer = new ThreadLocal<byte[]>();

    public VideoFrameDecoder(PpcsSession ipc) {
        this.ipc = ipc;
    }

    public DecodedFrame decodeVideo(SPStatusBody body) {
        if (ipc.paused) {
            return decodeH264(body);
        }else {
            return decodeBitmap(body);
        }
    }

    private DecodedFrame decodeH264(SPStatusBody videoBody) {

        byte frameType = videoBody.codecId;
        // Only frames with key 1 are decrypted; other frames are decoded as received.
        if (ipc.getEncryptionEnabled() && videoBody.key == 1) {//I
            videoBody.payload = decrypt(videoBody.payload);
        }
        if (videoBody.payload == null) {
            return null;
        }
        int bytesRemaining = videoBody.payload.length;

        AVFrame frame = new AVFrame();
        frame.pts = videoBody.timeStamp;

        int decodeLen = -1;
        // If the hardware path returns a negative value, the session drops its hardware decoder so
        // later frames go straight to software, and this frame is retried in software; a result of
        // 0 neither retries nor yields a frame.
        if(ipc.hardwareDecoder!=null){
            decodeLen = ipc.hardwareDecoder.decode(videoBody.payload, bytesRemaining, frame);
            if(decodeLen < 0){
                ipc.hardwareDecoder = null;
            }
        }
        if(decodeLen < 0){
            decodeLen = H264Decoder.decodeH264ToYuv(videoBody.payload, bytesRemaining, frame);
        }

        if (decodeLen > 0) {
            DecodedFrame deFrame = new DecodedFrame();
            deFrame.frame = frame;
            deFrame.packet = videoBody;
            return deFrame;
        }

        return null;
    }

    public DecodedFrame decodeBitmap(SPStatusBody videoBody) {

        // The previous timestamp is read and replaced before validation, so the next packet's wrap
        // check compares against this one.
        long lastTimeStamp = ipc.durationUs.get();
        ipc.durationUs.set(videoBody.timeStamp);

        if (videoBody.timeStamp < 0) {
            Logs.error("VideoDataDecoder", "invalid videoBody.timeStamp" + videoBody.timeStamp);
            return null;
        }
        boolean playing = ipc.active;
        long systemUs = SystemClock.elapsedRealtime();
        long vTimeUs = ipc.videoTimeUs.get();
        // Pacing applies only once a first I-frame has set videoTimeUs (negative means not yet)
        // and the session is active.
        if (vTimeUs >= 0 && playing) {//已经解出过首个I帧
            long delay = systemUs - vTimeUs;
            // A timestamp below the previous one counts as a wrap; the counter's next value times
            // Integer.MAX_VALUE is added to extend it.
            if (videoBody.timeStamp < lastTimeStamp) {//溢出
                Logs.warn("VideoDataDecoder", "timestamp overhead: " + videoBody.timeStamp + " : " + lastTimeStamp);
                videoBody.timeStamp += ipc.frameCount.incrementAndGet() * Integer.MAX_VALUE;
            }
            // delay is wall-clock time since the first I-frame, and the right side is stream time
            // since then; e.g. delay 20000 with 4000 of stream gives 5000 > 4000, so the frame is
            // dropped.
            if (delay - 15000L > videoBody.timeStamp - ipc.audioTimeUs.get()) {//视频延迟大于阀值,抛弃
                Logs.warn("VideoDataDecoder", "Delayed FRAME(" + videoBody.timeStamp + ":" + ipc.audioTimeUs
                        + ":" + systemUs + ") DROP!!!!!!");
                return null;
            }
        }

        byte[] rgb = obtainBuffer();
        int bytesRemaining, bytesDecoded;
        byte frameType = videoBody.codecId;
        if (ipc.getEncryptionEnabled() && videoBody.key == 1) {//I
            videoBody.payload = decrypt(videoBody.payload);
        }
        if (videoBody.payload == null) {
            return null;
        }
        bytesRemaining = videoBody.payload.length;

        // The native decoder fills info: index 0 is above 0 when a picture came out, 2 and 3 are
        // width and height, and 4 is the frame type.
        int[] info = {0, 0, 0, 0, 0};
        int width = 0, height = 0, rgbLength = 0;
        int frameCount = 0;
        Bitmap bitmap = null;
        // Each call consumes part of the payload; the rest is shifted to index 0 for the next
        // call, and a negative result stops the loop.
        while (bytesRemaining > 0) {
            bytesDecoded = H264Decoder.decodeH264(rgb, videoBody.payload, bytesRemaining, info);
            if (bytesDecoded < 0) {
                break;
            }
            if (info[0] > 0) {
                // Size is refreshed only when width changes; RGB_565 needs 2 bytes per pixel, so
                // 640×360 gives 460800 bytes.
                if (info[2] > 0 && info[2] != width) {
                    width = info[2];
                    height = info[3];
                    rgbLength = width * height * 2;
                }
                // The decoder's frame type overwrites the packet's key, so the dispatched packet
                // reflects what was actually decoded.
                videoBody.key = mapFrameType(info[4]);
                // Before the first I-frame, a non-I packet is dropped whole; the first I-frame
                // sets videoTimeUs to now and audioTimeUs to its timestamp, the bases for the lag
                // check.
                if (vTimeUs < 0) {
                    if (videoBody.key != 1) {
                        Logs.warn("VideoDataDecoder", "first frame not I FRAME, DROP!!!!!!");
                        bitmap = null;
                        break;
                    }
                    Logs.info("VideoDataDecoder", "first frame is I FRAME");
                    ipc.videoTimeUs.set(systemUs);
                    ipc.audioTimeUs.set(videoBody.timeStamp);
                }
                if (frameCount > 0)
                    Log.d("VideoDataDecoder", "------create bitmap-----" + frameCount);
                frameCount++;
                // A new Bitmap is made for each picture, so when one payload yields several, only
                // the last is returned.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb, 0, rgbLength));
            }
            bytesRemaining -= bytesDecoded;
            if (bytesRemaining > 0) {
                System.arraycopy(videoBody.payload, bytesDecoded, videoBody.payload, 0, bytesRemaining);
            }
        }
        if (bitmap != null) {
            DecodedFrame deFrame = new DecodedFrame();
            deFrame.bitmap = bitmap;
            deFrame.packet = videoBody;
            return deFrame;
        }

        return null;
    }

    /**
     * The buffer is reallocated whenever the session's buffer size differs from the cached array's
     * length.
     */
    private byte[] obtainBuffer() {
        byte[] buf = buffer.get();
        int size = ipc.getBufferSize();
        if (buf == null || buf.length != size) {
            buf = new byte[size];
            buffer.set(buf);
        }
        return buf;
    }

    private byte[] decrypt(byte[] data) {
        return CoapCrypto.decryptBytes(data, ipc.getEncryptionKey());
    }

    /**
     * Decoder type 1 maps to key 1, the I-frame value checked elsewhere; type 2 maps to 0, and any
     * other type maps to 2.
     */
    private byte mapFrameType(int type) {
        switch (type) {
            case 1:
                return 1;

            case 2:
                return 0;

            default:
                return 2;
        }
    }
}
