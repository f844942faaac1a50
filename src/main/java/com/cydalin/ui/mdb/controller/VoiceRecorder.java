/*
 * Records audio from a given AudioRecord, draws a live bar waveform on a SurfaceView and saves the
 * sound as a .pcm file that is then converted to .wav. start launches two workers: a RecordTask
 * that reads frames while recording is true, keeps every sampleStep-th sample for drawing and
 * queues each frame as little-endian bytes in pcmChunks, and a PcmWriter thread that drains that
 * queue into the file. stop clears recording; the task then clears writing, and the writer empties
 * the queue, closes the file and converts it.
 */
package com.cydalin.ui.mdb.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.cydalin.ui.mdb.constant.MdbPaths;
import com.cydalin.ui.mdb.view.VoiceSurfaceView;
import com.cydalin.ui.support.PcmToWavConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class VoiceRecorder {
    /**
     * Read by the record loop and the draw step; volatile so a stop from another thread is seen.
     */
    public volatile boolean recording = false;
    /**
     * Cleared by the record task once its loop ends; the writer runs until this is false and the
     * queue is empty.
     */
    private volatile boolean writing = false;

    private AudioRecord audioRecord;
    private ArrayList<Short> waveSamples = new ArrayList<>();
    private ArrayList<byte[]> pcmChunks = new ArrayList<>();

    /**
     * Keeps one sample in every sampleStep for the waveform: a 1600-sample frame with step 100
     * adds 16 points.
     */
    public int sampleStep = 100;
    /**
     * Overwritten on each draw as 32767 divided by the drawable height.
     */
    public int amplitudeScale = 1;
    public int startOffset = 0;
    public int rightMargin = 30;

    private Paint paint;

    /**
     * 文件保存路径
     */
    private String pcmPath;
    private String wavPath;

    /**
     * 频率
     */
    private int refreshInterval = 200;
    private long lastDrawTime;

    private int lineOffset;
    private int readCount;
    private int frameSize;

    private float barSpacing = 5f; //两个条形音频间隔

    public void start(AudioRecord recorder, int frameSize, final SurfaceView surface, String fileName, String filePath, Handler.Callback errorCallback) {
        this.audioRecord = recorder;
        recording = true;
        writing = true;
        this.frameSize = frameSize;

        // 录音文件保存路径
        File path = new File(filePath);
        // 如果路径不存在
        if (!path.exists())
            path.mkdirs();

        // filePath is used as given, so it must end with a separator for the files to land inside
        // it.
        this.pcmPath = filePath + fileName + ".pcm";
        this.wavPath = filePath + fileName + ".wav";

        initPaint();

        // The writer starts first and polls the queue until the task supplies data.
        new Thread(new PcmWriter()).start();

        // frameSize becomes the read buffer length in samples.
        new RecordTask(recorder, frameSize, surface, paint, errorCallback).execute();
    }

    public void initPaint() {
        // 初始化画笔
        paint = new Paint();

        paint.setColor(Color.argb(0x66, 0x00, 0x00, 0x00));
        paint.setStrokeWidth(10f);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);

    }

    public void stop() {
        Log.e("test", "stop start");

        // 停止录音
        recording = false;
        // Only the flag and the recorder are stopped here; the writer finishes and converts on its
        // own thread after the task clears writing.
        if (this.audioRecord != null) {
            this.audioRecord.stop();
        }

    }

    public void deleteRecordFiles() {

        // Deletes files with a fixed name in the voice directory, not the paths set by start.
        String pcmPath = MdbPaths.recordDir + "10000001.pcm";
        File file = new File(pcmPath);
        if (file.exists()) {
            file.delete();
        }

        String wavPath = MdbPaths.recordDir + "10000001.wav";
        file = new File(wavPath);
        if (file.exists()) {
            file.delete();
        }
    }


    class RecordTask extends AsyncTask<Object, Object, Object> {

        private AudioRecord recorder;

        private SurfaceView surface;
        private Paint paint;
        private int bufferLength;
        private Handler.Callback errorCallback;

        public RecordTask(AudioRecord recorder, int bufferLength, SurfaceView surface, Paint paint, Handler.Callback errorCallback) {
            this.recorder = recorder;
            this.bufferLength = bufferLength;
            this.surface = surface;
            // The surface must be a VoiceSurfaceView; the line offset it reports is taken off the
            // height when scaling.
            lineOffset = ((VoiceSurfaceView) surface).getLine_off();
            this.paint = paint;
            this.errorCallback = errorCallback;

            // Clears old points so a new recording starts with an empty waveform.
            waveSamples.clear();
        }

        protected Object doInBackground(Object... params) {
            try {
                short[] buffer = new short[bufferLength];
                // Recording starts on the background thread; any error from here on goes to
                // errorCallback with arg1 -2 and the message text.
                this.recorder.startRecording();

                while (recording) {

                    readCount = recorder.read(buffer, 0, bufferLength);

                    synchronized (waveSamples) {
                        // Stepping from 0 by sampleStep reads only indexes below readCount, so a
                        // zero or negative count adds nothing.
                        for (int i = 0; i < readCount; i = i + sampleStep) {
                            waveSamples.add(buffer[i]);
                        }
                    }

                    // Asks for a redraw after each read; onProgressUpdate throttles it to
                    // refreshInterval.
                    publishProgress();

                    if (readCount > 0) {
                        synchronized (pcmChunks) {
                            // Each 16-bit sample becomes two bytes, so readCount samples need
                            // readCount * 2 bytes.
                            byte[] bytes = new byte[readCount * 2];

                            for (int i = 0; i < readCount; i++) {
                                byte[] b = toBytes(buffer[i]);

                                bytes[2 * i] = b[0];
                                bytes[2 * i + 1] = b[1];
                            }
                            pcmChunks.add(bytes);
                        }
                    }
                }

                // Clearing writing after the loop lets the writer finish once the queue is empty.
                writing = false;
            } catch (final Throwable t) {
                writing = false;
                Message msg = new Message();
                msg.arg1 = -2;
                msg.obj = t.getMessage();
                errorCallback.handleMessage(msg);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Object... values) {

            // Skips drawing unless refreshInterval ms have passed since the last draw; with 200
            // ms, a call 150 ms after a draw is dropped.
            if (new Date().getTime() - lastDrawTime >= refreshInterval) {

                ArrayList<Short> tempWaveSamples = new ArrayList();;
                synchronized (waveSamples) {
                   if(waveSamples.size() == 0){
                       return;
                   }
                    // Drops the oldest points until the rest fit the width left of rightMargin at
                    // barSpacing apart: width 530 allows (530 - 30) / 5 = 100 points.
                    while (waveSamples.size() > (surface.getWidth() - rightMargin) / barSpacing) {
                        waveSamples.remove(0);
                    }

                    // Drawing works on a copy, so the record thread can keep adding under the lock
                    // meanwhile.
                    tempWaveSamples = (ArrayList<Short>) waveSamples.clone();
                }

                drawWaveform(tempWaveSamples, surface.getHeight() / 2);
                lastDrawTime = new Date().getTime();
            }

            super.onProgressUpdate(values);
        }

        /**
         * Splits a short into little-endian bytes, low byte first: 0x1234 gives 0x34 then 0x12.
         */
        public byte[] toBytes(short s) {
            byte[] buf = new byte[2];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (byte) (s & 0x00FF);
                s >>= 8;
            }
            return buf;
        }

        void drawWaveform(ArrayList<Short> samples, int startY) {
            if (!recording) {
                return;
            }
            // Maps the full 16-bit range to the height left after lineOffset: height 400 and
            // offset 73 give 32767 / 327 = 100.
            amplitudeScale = 32767 / (surface.getHeight() - lineOffset);

            int value;
            byte[] buf = new byte[2];

            // Rebuilds each sample from its two bytes, high byte signed and low byte unsigned,
            // which gives back the same short value.
            for (int i = 0; i < samples.size(); i++) {
                value = samples.get(i);

                buf = toBytes((short) value);
                value = 0;
                value = value | buf[1];
                value = value << 8;
                // 低字节按无符号合并
                value = value | (buf[0] & 0xFF);

                samples.set(i, (short) value);
            }

            Rect rect = new Rect(0, 0, surface.getWidth(), surface.getHeight());
            // lockCanvas can return null when the surface is not ready; this frame is then
            // skipped.
            Canvas canvas = surface.getHolder().lockCanvas(rect);
            if (canvas == null) {
                return;
            }

            // Fills the canvas with opaque white before drawing the bars.
            canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
            for (int i = 0; i < samples.size(); i++) {
                // Each bar runs from startY plus the scaled sample to the height minus that point,
                // symmetric around the middle: height 400, sample 5000 and scale 100 give a line
                // from 250 to 150.
                float a = startY + (samples.get(i) / amplitudeScale);

                float x = i * barSpacing;
                //超过剩余预留值的时候x位置不在改变
                if (surface.getWidth() - (i - 1) * barSpacing <= rightMargin) {
                    x = surface.getWidth() - rightMargin;
                }

                canvas.drawLine(x, a, x, surface.getHeight() - a, paint);
            }

            // Posting shows the frame and releases the canvas locked above.
            surface.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 将录音数据写入pcm文件，写完后转换为wav
     */
    class PcmWriter implements Runnable {

        @Override
        public void run() {
            try {
                FileOutputStream os = null;
                try {
                    File file = new File(pcmPath);

                    // Opens in append mode, so an existing file with the same name is extended,
                    // not replaced.
                    os = new FileOutputStream(file, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Keeps polling until recording has ended and every queued chunk is written, so
                // frames still queued at stop are not lost.
                while (writing || pcmChunks.size() > 0) {

                    byte[] buf = null;

                    synchronized (pcmChunks) {
                        if (pcmChunks.size() > 0) {
                            buf = pcmChunks.get(0);
                            // Takes the oldest chunk first, keeping the file in recording order.
                            pcmChunks.remove(0);
                        }
                    }

                    if (buf != null) {
                        try {
                            os.write(buf);
                            os.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                os.close();

                // Conversion runs only after the PCM file is closed, so the WAV is built from the
                // complete data.
                PcmToWavConverter pcmToWav = new PcmToWavConverter();

                // 调用pcm转wav方法，传人wav参数
                pcmToWav.convert(pcmPath, wavPath);
            } catch (final Throwable t) {
                // Any failure in writing or converting is logged and ends this thread.
                Log.e("VoiceRecorder", "pcm write or wav conversion failed", t);
            }
        }

    }
}
