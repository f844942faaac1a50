/*
 * Plays PCM frames taken from a queue through a streaming AudioTrack, while the engine fills the
 * queue and switches playback with startPlay and stopPlay. The playing flag decides whether a
 * frame that reaches a non-playing track starts it or flushes the queue. An interrupt stops the
 * track, and shutdown's stopped flag ends the loop and releases the track.
 */
package com.cydalin.asr.aiui;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.cydalin.common.log.Logs;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TtsPlayer extends Thread {

    private AudioTrack audioTrack;
    private ArrayBlockingQueue<byte[]> queue;
    private AtomicBoolean stopped;
    private AtomicBoolean playing;

    public TtsPlayer(int sampleRate, int bufferSizeInBytes, ArrayBlockingQueue<byte[]> queue) {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
        this.queue = queue;
        stopped = new AtomicBoolean(false);
        playing = new AtomicBoolean(false);
    }

    public void startPlay() {
        Logs.debug("IFLYEngine", "startPlay");
        playing.set(true);
    }

    public void stopPlay() {
        Logs.debug("IFLYEngine", "stopPlay");
        playing.set(false);
        if (audioTrack == null) {
            return;
        }
        // Interrupting wakes a blocked take, so run stops the track and drops queued frames; a
        // track that is already stopped gets no interrupt.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            this.interrupt();
        }
    }

    public void shutdown() {
        AtomicBoolean flag = stopped;
        if (flag != null) {
            flag.set(true);
        }
        this.interrupt();
        Logs.error("IFLYEngine", "destroyTTSThread!!!");
    }


    @Override
    public void run() {
        startPlay();
        while (stopped != null && !stopped.get()) {
            try {
                byte[] data = queue.take();
                // Writes only while the track plays and the thread is neither interrupted nor
                // stopped; otherwise it starts the track when playback is wanted, or pauses,
                // flushes and drops every queued frame.
                if (!this.isInterrupted() && !stopped.get() && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.write(data, 0, data.length);
                } else {
                    if (playing.get()) {
                        Logs.debug("IFLYEngine", "AudioTrack need play");
                        audioTrack.play();
                        audioTrack.write(data, 0, data.length);
                    } else {
                        audioTrack.pause();
                        audioTrack.flush();
                        queue.clear();
                        Logs.error("IFLYEngine", "dose not speak");
                    }
                }
            } catch (InterruptedException e) {
                if (audioTrack != null) {
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.stop();
                    queue.clear();
                    playing.set(false);
                    Logs.error("IFLYEngine", "AudioTrack stop");
                } else {
                    break;
                }
            }
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        stopped = null;
        Logs.error("IFLYEngine", "TTSThread finish");
    }
}
