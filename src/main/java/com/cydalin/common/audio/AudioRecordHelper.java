/*
 * Captures 8 kHz mono 16-bit audio from the voice-communication source on its own thread and gives
 * each read buffer to registered listeners, pitch-shifted if a voice type is set. startRecording
 * spawns a RecordThread that sets up AudioRecord and loops on read until stopRecording clears its
 * flag and joins it; the thread then sends one zero-filled buffer and releases the recorder.
 * initRecord reads voiceType when recording starts. A type set later changes the pitch value used
 * by the loop but not whether shifting is on.
 */
package com.cydalin.common.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.cydalin.common.log.Logs;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecordHelper {
    private static int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    /**
     * -1 means unset; a positive value raises the read buffer for unshifted capture and sizes
     * pitchBuffer.
     */
    private int minBufferSize = -1;

    private RecordThread recordThread;


    /**
     * 以下是变声时的变量值
     */
    private boolean changePitchEnabled = false;
    private AudioChangePitchHelper changePitchHelper;
    private byte[] pitchBuffer;
    private float pitch = 0.0f;

    public void setMinBufferSize(int size) {
        this.minBufferSize = size;
    }


    /**
     * Synchronized with stopRecording so that a start and a stop cannot interleave; the flag is
     * set before the thread starts so isRecording reports true at once.
     */
    public synchronized void startRecording() {
        if (isRecording()) {
            return;
        }
        recordThread = new RecordThread();
        recordThread.recording.set(true);
        recordThread.start();
    }

    public synchronized void stopRecording() {
        if (this.recordThread == null) {
            return;
        }

        // Clearing the flag ends the loop after the current read returns; join waits for the final
        // zero buffer and the release. If the join is interrupted, the reference is dropped
        // anyway.
        this.recordThread.recording.set(false);
        try {
            this.recordThread.join();
        } catch (InterruptedException e) {
            Log.d("AudioRecordHelper", "interrupted join err=" + e.toString());
        }
        this.recordThread = null;
    }

    private class RecordThread extends Thread {
        private AudioRecord audioRecord;
        private int bufferSize = 0;
        private AtomicBoolean recording = new AtomicBoolean(false);

        @Override
        public void run() {
            Log.d("AudioRecordHelper", "start record audio --");
            boolean success = initRecord();
            if (!success) {
                return;
            }

            audioRecord.startRecording();

            byte[] buffer = new byte[bufferSize];
            while (this.recording.get()) {
                try {
                    int recordLen = audioRecord.read(buffer, 0, bufferSize);
                    // With shifting on, the raw read length goes to SoundTouch unchecked, and only
                    // the shifted bytes reach listeners.
                    if(changePitchEnabled){
                        int dataLen = changePitchHelper.runSoundTouchPitch(pitch, buffer, recordLen, pitchBuffer);
                        if (dataLen > 0 && listeners.size() > 0) {
                            notifyListeners(pitchBuffer, dataLen);
                        }
                    }else if (recordLen > 0 && listeners.size() > 0) {
                        notifyListeners(buffer, recordLen);
                    }
                } catch (Exception e) {
                    Log.d("AudioRecordHelper", "record audio err-" + e);
                }
            }

            // After the loop, listeners get one zero-filled buffer of full read size; exceptions
            // they throw are swallowed so the recorder is still released.
            Arrays.fill(buffer, (byte) 0);
            try {
                notifyListeners(buffer, bufferSize);
            } catch (Exception e) {
            }

            releaseRecord();

            Log.d("AudioRecordHelper", "exit record audio --");
        }

        private boolean initRecord() {
            // The read size starts at the platform minimum; only unshifted capture raises it to
            // minBufferSize, so a minimum of 640 with minBufferSize 2048 reads 2048 bytes at a
            // time.
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            Logs.debug("AudioRecordHelper", "initRecord , TYPE : " + voiceType);
            if(voiceType==0){
                if (minBufferSize > 0 && bufferSize < minBufferSize) {
                    bufferSize = minBufferSize;
                }
            }else{
                // Any non-zero type turns shifting on here, on the recording thread, and keeps the
                // platform minimum read size.
                setChangePitch(true);
            }

            Log.d("AudioRecordHelper", "init audio recorder buf-" + bufferSize);

            try {
                audioRecord = new AudioRecord(audioSource,
                        8000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (Exception e) {
                Logs.error("AudioRecordHelper","init record error:"+e.toString());
                return false;
            }

            // A recorder that was constructed but not initialized is released, and shifting is
            // turned off again so no SoundTouch object stays allocated.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Logs.error("AudioRecordHelper", "Audio Record init fail!!!");
                audioRecord.release();
                audioRecord = null;
                if (changePitchEnabled) {
                    setChangePitch(false);
                }
                return false;
            }

            return true;
        }

        private void releaseRecord() {
            // Turning shifting off here destroys the SoundTouch object at the end of every
            // session.
            if(changePitchEnabled){
                setChangePitch(false);
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            System.gc();
        }
    }


    public interface AudioDataListener {
        void onAudioData(byte[] buf, int len);
    }

    /**
     * The copy-on-write list lets addListener run on other threads while the recording thread
     * iterates.
     */
    private CopyOnWriteArrayList<AudioDataListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 添加音频收集后的监听器
     */
    public void addListener(AudioDataListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    private void notifyListeners(byte[] audioData, int len) {
        @SuppressWarnings("unchecked")
        List<AudioDataListener> listeners = (List<AudioDataListener>) this.listeners.clone();
        for (AudioDataListener listener : listeners) {

            // Each listener gets its own copy of the first len bytes, so one listener changing its
            // array cannot affect another listener or the next read.
            byte[] data = new byte[len];
            System.arraycopy(audioData, 0, data, 0, len);

            listener.onAudioData(data, len);
        }
    }

    public boolean isRecording() {
        if (this.recordThread == null) {
            return false;
        }

        return this.recordThread.recording.get();
    }


    /**
     *VoiceType = 0, 就不变声  1就变成高阶  ，2就是萝莉， 3就是大叔。
     */
    /**
     * 初始化变声器
     */
    private void setChangePitch(boolean changePitch){
        Logs.debug("AudioRecordHelper", "AudioRecordHelper setEnableAudioChangePitch, changePitch: " + changePitch);
        // Repeated calls with the same value do nothing.
        if (changePitchEnabled == changePitch) {
            return;
        }
        changePitchEnabled = changePitch;
        if(changePitchEnabled) {
            changePitchHelper = new AudioChangePitchHelper();
            changePitchHelper.createSoundTouch();
            // The shifted output buffer uses minBufferSize when it is set, otherwise the platform
            // minimum.
            pitchBuffer = new byte[minBufferSize > 0 ? minBufferSize
                    : AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)];
        }else {
            destroyChangePitch();
        }
    }
    private void destroyChangePitch() {
        Logs.debug("AudioRecordHelper", "AudioRecordHelper destroyChangePitch");
        if (changePitchHelper != null) {
            changePitchHelper.destroySoundTouch();
            changePitchHelper = null;
        }
    }
    /**
     * 语音变换 0.0，1.0，2.0，3.0 0：原始， 1 ：正向变声(变调不变速)， 2：萝莉，3：大叔
     */
    private int voiceType = 0;
    private void setPitch(float pitch) {
        this.pitch = pitch;
    }
    /**
     * A phone value of 1 picks the first pitch of each pair and any other value the second: type 2
     * gives 0.75 with phone 1 and 0.5 with phone 0. Unknown types set pitch 0.0 but are still
     * stored, so initRecord turns shifting on for any non-zero type.
     */
    public void setVoiceType(int phone, int type) {
        voiceType = type;
        Logs.debug("AudioRecordHelper", "setVoiceType , type : " + type);
        switch (type) {
            case 1://正向变声(变调不变速)
                setPitch(1 == phone ? 0.15f : -0.25f);
                break;
            case 2://萝莉
                setPitch(1 == phone ? 0.75f : 0.5f);
                break;
            case 3://大叔
                setPitch(1 == phone ? -0.25f : -0.6f);
                break;
            default://原始
                setPitch(0.0f);
                break;
        }
    }
}
