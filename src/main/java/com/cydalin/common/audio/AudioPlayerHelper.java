/*
 * Plays PCM chunks pushed by callers through a background worker that feeds an AudioTrack, and
 * raises the playback speed slightly when frames pile up. start creates an AudioWriteTask whose
 * onWorkerStart builds and plays the track. writeAudio wraps each chunk in an AudioFrame and puts
 * it in a queue bounded at 30. processItem writes each frame to the track on the worker thread.
 * stop ends the worker and waits for it, and onWorkerStop releases the track. The running, paused
 * and pusher fields are volatile because caller threads set them and the worker thread reads them.
 */
package com.cydalin.common.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.cydalin.common.log.Logs;
import com.cydalin.common.thread.WorkerQueue;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Summary.
 *     对AudioTrack的封装，播放PCM音频
 *     实现调节音频播放的速度
 */
public class AudioPlayerHelper {
    /**
     * AudioTrack 相关
     */
    private AudioTrack audioTrack;
    private final int sampleRate;
    private final int channelConfig;
    private final int audioEncoding;

    volatile AudioWriteTask pusher;
    private volatile boolean running = false;
    private volatile boolean paused = false;

    private boolean speedEnabled = true;
    /**
     * Backlog of waiting frames, written by the worker before each frame and turned into a speed
     * factor by updateSpeed.
     */
    private int speedLevel = 0;

    /**
     * The values go to AudioTrack unchecked; a bad combination only shows when the worker starts
     * and getMinBufferSize fails.
     */
    public AudioPlayerHelper(int channelConfig,int sampleRate,int audioEncoding) {
        this.audioEncoding = audioEncoding;
        this.channelConfig = channelConfig;
        this.sampleRate = sampleRate;
    }

    public AudioPlayerHelper() {
        this(AudioFormat.CHANNEL_OUT_MONO, 8000, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Ignored while running. The AudioTrack is built by AudioWriteTask.onWorkerStart, not here.
     */
    public void start(){
        if (running){
            return;
        }

        // Each start makes a new worker, because stop discards the old one.
        this.pusher =  new AudioWriteTask();
        this.pusher.startWorker();

        running = true;
    }

    public void resume(){
        if (!running){
          return;
        }

        // Lets new frames through again; frames dropped while paused are not recovered.
        this.paused = false;
    }

    public void pause(){
        if (!running){
            return;
        }

        // While paused, writeAudio refuses new frames, and the worker discards already-queued
        // frames without writing them.
        this.paused = true;
    }

    /**
     * pusher and running are cleared before waiting so writeAudio stops enqueuing. joinWorker
     * blocks the caller; an interrupt is only logged.
     */
    public void stop(){
        if (!running){
            return;
        }

        this.pusher.stopWorker();
        AudioWriteTask pusher =  this.pusher;
        this.pusher = null;
        running = false;

        try {
            pusher.joinWorker();
        } catch (InterruptedException e) {
            Logs.debug("AudioPlayerHelper", "stop audio player interrupted.");
        }
    }

    private class AudioWriteTask extends WorkerQueue<Object>{
        public AudioWriteTask() {
            // At most 30 frames can wait; the timeout passed by writeAudio bounds how long a
            // producer blocks when the queue is full.
            super("AudioPusher", new LinkedBlockingQueue<Object>(30));
        }

        @Override
        protected boolean onWorkerStart(){
            // On failure, whatever track was built is released before the result goes back to
            // WorkerQueue.
            boolean success = initAudioTrack();
            if (!success){
                releaseAudioTrack();
            }

            return success;
        }

        @Override
        protected boolean processItem(Object frame){

            // Frames that arrive before the track plays or while paused are consumed and
            // discarded; returning true still counts them as handled.
            if (audioTrack == null || audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING || paused){return true;}
            // the backlog of queued frames drives the playback speed
            speedLevel = getQueueSize();
            updateSpeed();

            // ByteBuffer frames need the API 21 write overload; on older versions they match
            // neither branch and are skipped. writeAudio itself only ever enqueues AudioFrame
            // objects.
            if (frame instanceof ByteBuffer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                audioTrack.write((ByteBuffer) frame, ((ByteBuffer) frame).remaining(),
                        AudioTrack.WRITE_BLOCKING);
            }else if (frame instanceof AudioFrame){
                // In stream mode this write blocks until the data is queued to the track, so the
                // worker is paced by playback.
                audioTrack.write(((AudioFrame) frame).data,((AudioFrame) frame).offset, ((AudioFrame) frame).length);
            }
            return true;
        }

        @Override
        protected void onWorkerStop(){
            if (audioTrack == null){return;}
            audioTrack.stop();
            audioTrack.release();
            // Nulling the track makes a later initAudioTrack build a new one instead of reusing a
            // released object.
            audioTrack = null;
        }
    }

    /**
     * Keeps a reference to the caller's array rather than a copy, so the caller must not overwrite
     * it until the worker has written it.
     */
    public static class AudioFrame{
        public final byte[] data;
        private final int offset;
        public final int length;

        public AudioFrame(byte[] data, int offset, int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }
    }

    public void writeAudio(byte[] data ,int offset, int len){

        if (pusher == null || paused || !running){
            return;
        }

        // Blocks the caller for up to 60 seconds while 30 frames are already waiting.
        this.pusher.enqueue(new AudioPlayerHelper.AudioFrame(data, offset,len), 60000L, TimeUnit.MILLISECONDS);
    }


    private boolean initAudioTrack() {
        // The platform minimum is used directly as the track buffer; negative error codes mean the
        // format is unsupported.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                audioEncoding);

        if(bufferSize == AudioTrack.ERROR_BAD_VALUE
                || bufferSize == AudioTrack.ERROR){
            Logs.error("AudioPlayerHelper", "init audio track err when get min buffer-" + bufferSize);
            return false;
        }

        try {
            // An existing track is reused and only told to play again.
            if (audioTrack == null){
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, channelConfig,
                        audioEncoding, bufferSize,
                        AudioTrack.MODE_STREAM);
            }

            audioTrack.play();

            return true;

        }catch (IllegalArgumentException e){
            Logs.error("AudioPlayerHelper", "init audio track err-" + e);
            return false;
        }catch (IllegalStateException e){
            Logs.error("AudioPlayerHelper", "init audio track err-" + e);
            return false;
        }catch (Exception e){

            Logs.error("AudioPlayerHelper", "init audio track err-" + e);
            return false;
        }
    }

    private void releaseAudioTrack(){
        if (audioTrack != null) {
            Logs.debug("AudioPlayerHelper", "release audio track!!!");
            audioTrack.release();
            audioTrack = null;
        }

    }

    private void applyPlaybackSpeed(float speed) {
        if (!running){return;}
        // Before API 23, speed is applied by changing the output sample rate, which also raises
        // the pitch: factor 1.1 at 8000 Hz sets 8800 Hz.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AudioTrack audioTrack = this.audioTrack;
            AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            audioTrack.setPlaybackRate((int) (sampleRate * speed));
        } else {
            audioTrack.setPlaybackParams(audioTrack.getPlaybackParams().setSpeed(speed));
        }
    }

    /**
     * Maps the backlog to a factor: more than 25 frames gives 1.2, 21–25 gives 1.1, 14–20 gives
     * 1.05, 12–13 gives 1.03, 8–11 gives 1.01 and 1–7 gives 1.0. With 22 waiting, the factor is
     * 1.1. An empty queue returns early, so the last factor stays in effect.
     */
    protected void updateSpeed() {
        if (!speedEnabled){return;}
        if (!running){return;}
        if (speedLevel < 1){return;}

        float f = 1.0f;
        if (speedLevel > 25) {
            f = 1.2f;
        } else if (speedLevel > 20) {
            f = 1.1f;
        } else if (speedLevel > 13) {
            f = 1.05f;
        } else if (speedLevel > 11) {
            f = 1.03f;
        } else if (speedLevel > 7) {
            f = 1.01f;
        }

        applyPlaybackSpeed(f);
    }

}
