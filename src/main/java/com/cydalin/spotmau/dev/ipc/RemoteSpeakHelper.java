/*
 * Streams local microphone audio to one device at a time for two-way talk. Recorded chunks are
 * encoded with AudioEncoder (8000 Hz, one channel) and handed to the sink set through setSink.
 * Encoder setup and teardown and recorder start run on the handler thread. stopSpeak waits 800 ms
 * before stopping, so a quick restart for the same id cancels the stop. Switching to another id
 * runs the pending stop at once. The encoder is released only when no new startSpeak has arrived
 * by the time the stop task runs.
 */
package com.cydalin.spotmau.dev.ipc;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydalin.common.audio.AudioRecordHelper;
import com.cydalin.common.log.Logs;
import com.cydalin.core.av.jni.AudioEncoder;
import com.cydalin.spotmau.dev.ipc.listener.BufferListener;

public class RemoteSpeakHelper {

    private final static String TAG = "RemoteSpeakHelper";

    private final Handler handler;

    /**
     * Volatile because the recorder callback reads these flags from a thread other than the
     * handler thread.
     */
    private volatile boolean encoderReady = false;
    private volatile boolean wantSpeak = false;
    private volatile String speakingId;
    private volatile BufferListener audioSink;

    private AudioRecordHelper recorder;

    private Runnable initTask;
    private Runnable releaseTask;
    private Runnable stopTask;

    public RemoteSpeakHelper() {
        HandlerThread thread = new HandlerThread("RemoteSpeakHelper");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public RemoteSpeakHelper(Handler handle) {
        if (handle == null) {
            throw new NullPointerException("Handle must be not null!");
        }
        handler = handle;
    }

    public void startSpeak(final String id, int noise, int pitch) {
        wantSpeak = true;
        // `id` must be non-null. Restarting the same id within the 800 ms stop delay removes the
        // queued stop, so recording continues without a release.
        if (id.equals(speakingId)) {
            //停止与开始说话过于频繁,取消停止说话任务
            if (stopTask != null)
                handler.removeCallbacks(stopTask);
            Logs.warn(TAG, "The action of stopping and starting to speak is so fast=" + id);
        } else if (speakingId != null) {
            //停止并切换设备说话
            scheduleRelease();
            handler.removeCallbacks(stopTask);
            handler.post(stopTask);
            Logs.warn(TAG, "The action of switching ipc and speaking is so fast=" + id + "=" + speakingId);
        }

        speakingId = id;

        scheduleInit();
        // initEncoder does nothing if the encoder is already ready, so repeated starts are
        // harmless.
        handler.post(initTask);

        // The recorder and its listener are created once and reused. Chunks that arrive while the
        // encoder is not ready are dropped.
        if (recorder == null) {
            recorder = new AudioRecordHelper();
            recorder.setMinBufferSize(2048);
            recorder.addListener(new AudioRecordHelper.AudioDataListener() {
                @Override
                public void onAudioData(byte[] buf, int len) {
                    if (encoderReady) {
                        encodeFrame(buf, len);
                    }
                }
            });

        }
        recorder.setVoiceType(noise, pitch);
        // Posted after initTask on the same looper, so the encoder is initialised before recording
        // starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recorder.startRecording();
            }
        });
    }

    public void stopSpeak(String id) {
        // A stop for an id that is no longer speaking, such as a late stop after a switch, is
        // ignored.
        if (!id.equals(speakingId)) {
            Logs.warn(TAG, "The calling of switching ipc and speaking is so fast=" + id);
            return;
        }

        wantSpeak = false;

        if (stopTask == null) {
            stopTask = new Runnable() {
                @Override
                public void run() {
                    if (recorder != null)
                        recorder.stopRecording();
                    scheduleRelease();

                    Logs.warn(TAG, "post release----=" + encoderReady + " wanted=" + wantSpeak);
                    // Release is posted only if no startSpeak came in since this stop was
                    // requested.
                    if (!wantSpeak) {
                        handler.post(releaseTask);
                    }
                }
            };
        }

        handler.removeCallbacks(stopTask);
        handler.postDelayed(stopTask, 800);
    }

    private void scheduleInit() {
        if (initTask == null) {
            initTask = new Runnable() {
                @Override
                public void run() {
                    initEncoder();
                }
            };
        }
    }

    private void scheduleRelease() {
        if (releaseTask == null) {
            releaseTask = new Runnable() {
                @Override
                public void run() {
                    releaseEncoder();
                    // The sink is cleared with the encoder, so encodeFrame drops output until
                    // setSink is called again.
                    audioSink = null;
                }
            };
        }
    }

    private void initEncoder() {
        Logs.debug(TAG, "will init=" + encoderReady);
        if (encoderReady) {
            return;
        }
        AudioEncoder.init(8000, 1);
        encoderReady = true;
    }

    private void releaseEncoder() {
        Logs.debug(TAG, "will release=" + encoderReady);
        if (!encoderReady) {
            return;
        }
        AudioEncoder.uninit();
        encoderReady = false;
    }

    private void encodeFrame(byte[] buffer, int length) {
        if (audioSink == null) {
            return;
        }

        // Encodes into a 2048-byte scratch buffer. A negative result is logged as a failed frame,
        // a zero result sends nothing, and otherwise exactly `accLen` bytes are copied out for
        // delivery.
        byte[] acc = new byte[2048];
        int accLen = AudioEncoder.encodeAudio(acc, buffer, length);
        if (accLen < 0) {//当前帧编码失败
            Logs.error(TAG, "encode aac err=" + accLen);
            return;
        } else if (accLen == 0) {//空帧不发送
            return;
        }
        byte[] aacData = new byte[accLen];
        System.arraycopy(acc, 0, aacData, 0, accLen);
        deliverFrame(aacData, accLen, buffer, length);
    }

    public void setSink(BufferListener sink) {
        audioSink = sink;
    }

    private void deliverFrame(byte[] data, int dataLen, byte[] raw, int rawLen) {
        // Reads the volatile field once, so a concurrent setSink(null) cannot land between the
        // null check and the call.
        BufferListener sink = audioSink;
        if (sink != null) {
            sink.onBuffer(data, dataLen, raw, rawLen);
        }
    }


}
