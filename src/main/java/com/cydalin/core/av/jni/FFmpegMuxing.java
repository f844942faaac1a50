/*
 * Writes video frames and audio samples to an output file through native muxer calls on one
 * background thread. Producers call writeVideoFrame or writeAudioSamples, which pack data into
 * MuxPacket objects and put them on packetQueue; MuxWriterThread opens the muxer, takes packets in
 * order, pushes any fps or size change to native, and writes each packet. The volatile running
 * flag gates producers and keeps the writer looping; stop clears it and interrupts the thread,
 * which then drains what is left, closes the muxer and nulls packetQueue and muxThread.
 */
package com.cydalin.core.av.jni;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.FileUtils;

import java.util.concurrent.LinkedBlockingQueue;

public class FFmpegMuxing {

    private String thumbnailPath;
    private boolean thumbnailStarted;
    private String outputPath;

    /**
     * Read by producer threads and the writer thread; false makes both write methods drop their
     * input.
     */
    private volatile boolean running;
    /**
     * Latest requested settings; the writer compares them with its own copies before each packet.
     */
    private volatile int fps;
    private volatile int width;
    private volatile int height;

    private MuxWriterThread muxThread;

    /**
     * Handoff between producers and the writer; the writer sets it to null on exit, after which
     * queue calls return at once.
     */
    private LinkedBlockingQueue<MuxPacket> packetQueue;

    /**
     * Interrupting wakes a writer blocked in take so it can see running is false and finish
     * draining.
     */
    public void stop() {
        if (!running) {
            return;
        }

        running = false;
        muxThread.interrupt();

    }

    /**
     * Fields are filled by position: from writeVideoFrame, length gets the frame size, timestamp
     * the key-frame flag (1 or 0) and flags the pts, the order nativeWriteVideo later receives
     * them in.
     */
    public void queueVideo(byte[] data, int offset, int size, int pts) {
        if (packetQueue == null) {
            return;
        }

        MuxPacket pkg = new MuxPacket();
        pkg.type = PacketType.Video;
        pkg.data = data;
        pkg.length = offset;
        pkg.timestamp = size;
        pkg.flags = pts;

        try {
            packetQueue.put(pkg);
        } catch (InterruptedException e) {
            Logs.error("WsIPCSPMuxing", "put video to cache err-" + e);
        }

    }

    /**
     * Channel 0 maps to Audio1 and any other value to Audio2; length receives the byte count
     * passed as offset, flags the value passed as size (the pts from writeAudioSamples), and
     * timestamp stays 0.
     */
    public void queueAudio(int channel, byte[] data, int offset, int size) {
        if (packetQueue == null) {
            return;
        }

        MuxPacket pkg = new MuxPacket();
        pkg.type = channel == 0 ? PacketType.Audio1 : PacketType.Audio2;
        pkg.data = data;
        pkg.length = offset;
        pkg.flags = size;

        try {
            packetQueue.put(pkg);
        } catch (InterruptedException e) {
            Logs.error("WsIPCSPMuxing", "put video to cache err-" + e);
        }

    }

    public void writeVideoFrame(byte[] vData, int nFrameSize, boolean bKeyFrame, long pts) {
        if (!running) {
            return;
        }

        if (bKeyFrame && !thumbnailStarted && !TextUtils.isEmpty(thumbnailPath)) {
            thumbnailStarted = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }

        // The cast keeps only the low 32 bits of pts.
        queueVideo(vData, nFrameSize, bKeyFrame ? 1 : 0, (int) pts);
    }

    public void writeAudioSamples(byte[] samples, int size, long pts) {
        if (!running) {
            return;
        }
        // Always uses channel 0, with size as the byte count and pts narrowed to int.
        queueAudio(0, samples, size, (int) pts);
    }

    /**
     * Returns -1 for an empty path or one with no file name after the last slash, -888 on a link
     * error, -777 after any other exception, otherwise the native result.
     */
    private int initMuxer() {
        try {
            if (TextUtils.isEmpty(outputPath)) {
                return -1;
            }

            outputPath = "file://" + outputPath;

            int index = outputPath.lastIndexOf("/");
            String fileName = "";
            if (index >= 0 && index + 1 < outputPath.length()) {
                fileName = outputPath.substring(index + 1);
            }

            if (TextUtils.isEmpty(fileName)) {
                return -1;
            }

            Logs.debug("WsIPCSPMuxing", "muxer path:" + outputPath + "-" + fileName + ",fps:" + fps + ", w:" + width + ", h:" + height);
            return nativeInitMuxer(fps, width, height, outputPath, fileName);
        } catch (Exception e) {
            Logs.error("WsIPCSPMuxing", "init mux err--" + e);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("WsIPCSPMuxing", "init mux link err--" + e);
            return -888;

        }

        return -777;
    }

    /**
     * A negative result from the native close is treated as a failed recording and the output file
     * is deleted.
     */
    private void closeMuxer() {
        try {
            int ret = nativeUninitMuxer();
            if (ret < 0) {
                Logs.debug("WsIPCSPMuxing", "delete useless file:" + outputPath);
                FileUtils.deleteFile(outputPath);
            }
        } catch (Exception e) {
            Logs.error("WsIPCSPMuxing", "uninit mux err--" + e);
        } catch (UnsatisfiedLinkError e) {
            Logs.error("WsIPCSPMuxing", "uninit mux link err--" + e);
        }
    }

    /**
     * lastFps, lastWidth and lastHeight start at 0, so the first packet pushes any nonzero fps and
     * the size to native before it is written.
     */
    private class MuxWriterThread extends Thread {

        FFmpegMuxing owner = FFmpegMuxing.this;
        int lastFps;
        int lastWidth;
        int lastHeight;

        @Override
        public void run() {

            // On failure, running is cleared so producers stop queuing; the muxer is still closed,
            // and packetQueue and muxThread are left set.
            if (owner.initMuxer() < 0) {
                owner.running = false;
                owner.closeMuxer();
                return;
            }

            // Keeps looping after stop until the queue is empty, so packets queued before stop are
            // still written.
            while (owner.running || (owner.packetQueue.size() > 0)) {
                MuxPacket pkg = null;
                try {
                    // take blocks; an interrupt from stop leaves pkg null and the loop re-checks
                    // its condition.
                    pkg = owner.packetQueue.take();
                } catch (InterruptedException e) {
                    Logs.debug("WsIPCSPMuxing", "interrupted take buffer video pkg!");
                }

                if (null == pkg) {
                    continue;
                }

                Logs.debug("WsIPCSPMuxing", "mux --" + pkg.type);

                // Only changes are forwarded, avoiding a native call per packet.
                if (owner.fps != lastFps) {
                    lastFps = owner.fps;
                    nativeSetFps(lastFps);
                }

                if (owner.width != lastWidth || owner.height != lastHeight) {
                    lastWidth = owner.width;
                    lastHeight = owner.height;
                    nativeSetResolution(lastWidth, lastHeight);
                }

                try {
                    switch (pkg.type) {
                        case Video:
                            nativeWriteVideo(pkg.data, pkg.length, pkg.timestamp, pkg.flags);
                            break;

                        case Audio1:
                        case Audio2:
                            // Copies exactly length bytes so native gets an array whose length
                            // equals the byte count, also passed as the third argument.
                            byte[] pcm = new byte[pkg.length];
                            System.arraycopy(pkg.data, 0, pcm, 0, pkg.length);
                            nativeWriteAudio(pkg.type == PacketType.Audio1 ? 0 : 1, pcm, pcm.length, pkg.flags);
                            break;

                    }

                } catch (Exception e) {
                    // Errors are logged per packet and the loop moves on to the next one.
                    Logs.error("WsIPCSPMuxing", "mux err--" + e);
                } catch (UnsatisfiedLinkError e) {
                    Logs.error("WsIPCSPMuxing", "mux link err--" + e);
                }
            }

            owner.closeMuxer();
            // Nulling the queue turns later queueVideo and queueAudio calls into no-ops.
            owner.packetQueue = null;
            owner.muxThread = null;
            System.gc();

        }
    }

    /**
     * What length, timestamp and flags hold depends on type, as set in queueVideo and queueAudio.
     */
    private static class MuxPacket {

        public byte[] data;

        public int length;

        public int timestamp;

        public int flags;

        public PacketType type;
    }

    private enum PacketType {
        Video, Audio1, Audio2
    }

    private static int sMuxerIndex;

    private static native int nativeInitMuxer(int fps, int width, int height, String basePath, String fileName);

    private static native int nativeUninitMuxer();

    private static native void nativeSetResolution(int width, int height);

    private static native void nativeSetFps(int fps);

    private static native int nativeWriteVideo(byte[] data, int offset, int size, int pts);

    private static native int nativeWriteAudio(int channel, byte[] data, int offset, int pts);

    static {
        // Runs the shared FFmpegLibrary setup when this class is first initialized.
        FFmpegLibrary.initLibrary();
    }
}
