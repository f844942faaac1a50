/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone on a background thread and hands each
 * filled buffer to every registered AudioSampleCallback, along with the milliseconds since start()
 * and a level computed by AvUtils.pcmLevel. start() creates a fresh RecordTask thread and stores
 * it in `thread`. stop() only clears `recording`. The loop keeps reading while `recording` is true
 * and `thread` still points at itself. Because of that, a stop followed quickly by a start makes
 * the old thread exit and release its own AudioRecord while the new thread runs.
 */
package com.cydalin.spotmau.dev.ipc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.cydalin.common.log.Logs;
import com.cydalin.core.av.AvUtils;
import com.cydalin.core.av.interfaces.AudioSampleCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioRecorder {

    /**
     * Identifies the one live recording thread. A RecordTask whose thread no longer matches this
     * field stops reading, even if `recording` is true again.
     */
    private volatile Thread thread;
    private static int audioSource = MediaRecorder.AudioSource.MIC;
    private volatile boolean recording;
    /**
     * Copy-on-write, so listeners may be added or removed from any thread while the record thread
     * is dispatching.
     */
    private CopyOnWriteArrayList<AudioSampleCallback> listeners = new CopyOnWriteArrayList<>();

    public synchronized void start() {
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread(new RecordTask());
        thread.start();
    }

    public synchronized void stop() {
        recording = false;
    }

    public void addListener(AudioSampleCallback listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(AudioSampleCallback listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    private void dispatchAudio(List<AudioSampleCallback> listeners, short[] pcm, int len, long duration, double db) {
        for (AudioSampleCallback listener : listeners) {
            listener.onAudioSamples(pcm, len, duration, db);
        }
    }

    private class RecordTask implements Runnable {

        private AudioRecord audioRecord;
        private int bufferSize = 0;

        /**
         * Set when the task is constructed inside start(), so reported durations count from that
         * call, not from the first successful read.
         */
        private long startTime = SystemClock.elapsedRealtime();

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            Logs.debug("WsIPCSPRecord", "start record audio --");
            short[] buffer;
            try {
                // If creating the AudioRecord or starting it throws, the catch below releases
                // whatever was built and ends the thread without reading.
                initRecord();
                audioRecord.startRecording();
                buffer = new short[bufferSize];
            } catch (Exception e) {
                Logs.debug("WsIPCSPRecord", "record audio err-" + e);
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                // The flag is cleared only if this thread is still the current one, so a failure
                // in a superseded thread cannot cancel a newer start().
                synchronized (AudioRecorder.this) {
                    if (thread == Thread.currentThread()) {
                        recording = false;
                    }
                }
                return;
            }
            while (recording && thread == Thread.currentThread()) {
                try {
                    // The same `buffer` array is refilled on every read, so a callback that keeps
                    // samples past its call must copy the first `len` of them.
                    int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                    if (bufferReadResult > 0 && listeners.size() > 0) {
                        long ms = SystemClock.elapsedRealtime() - startTime;
                        // Dispatch goes to a cloned snapshot, and only when the read returned
                        // samples and at least one listener exists. Read or callback exceptions
                        // are logged and the loop continues.
                        dispatchAudio((List<AudioSampleCallback>) listeners.clone(), buffer, bufferReadResult, ms, AvUtils.pcmLevel(buffer, bufferReadResult));
                    }
                } catch (Exception e) {
                    Logs.debug("WsIPCSPRecord", "record audio err-" + e);
                }
            }
            releaseRecord();
            Logs.debug("WsIPCSPRecord", "exit record audio --");
        }

        private void initRecord() {
            // The minimum buffer size for 8000 Hz mono 16-bit is used both as the AudioRecord
            // buffer size and as the length of the read array.
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            Logs.debug("WsIPCSPRecord", "record audio buf-" + bufferSize);
            audioRecord = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        private void releaseRecord() {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            System.gc();
        }
    }

}
