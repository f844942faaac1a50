/*
 * Plays media on a SurfaceView using two worker loops that run while playing is true.
 * VideoRenderThread takes bitmaps from bitmapQueue and draws each one scaled into destRect, and
 * AudioPlayThread takes PacketBuffers from audioBufferQueue and writes them to audioTrack. Each
 * loop waits with waitForWakeUp while no surface exists. surfaceCreated wakes them only in the
 * Prepared, Playing or Paused state, and surfaceDestroyed makes them wait again on their next
 * pass. RenderTimer hands a token to timerQueue about every 16 ms while playing. State and time
 * changes are posted to the main looper before they reach OnSPMediaPlayerListener.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.thread.WaitableThread;
import com.cydalin.core.av.MediaInfo;
import com.cydalin.core.av.interfaces.Releasable;
import com.cydalin.core.av.jni.AVPacket;
import com.cydalin.core.av.jni.MediaHandle;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SPMediaPlayer extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = "WsIPCMediaPlayer";
    private VideoRenderThread videoThread;
    private AudioPlayThread audioThread;
    private AudioTrack audioTrack;
    private Handler timerHandler;
    private String mediaSource;
    MediaInfo mediaInfo;
    OnSPMediaPlayerListener playerListener;
    private final Paint paint = new Paint();
    /**
     * Stays 10x10 until surfaceChanged sets it to the surface size. It is written and read under
     * the surfaceHolder lock.
     */
    private Rect destRect = new Rect(0, 0, 10, 10);//渲染区大小
    /**
     * Starts at -1, and getDuration returns that value until something sets it.
     */
    public AtomicLong duration = new AtomicLong(-1);
    public AtomicLong currentTime = new AtomicLong(0);
    public AtomicLong maxTime = new AtomicLong(-1);
    public AtomicLong seekTarget = new AtomicLong(-1);
    private AtomicLong bufferedTime = new AtomicLong(-1);
    private AtomicLong videoTime = new AtomicLong(-1);
    private AtomicLong audioTime = new AtomicLong(-1);
    private AtomicLong lastFrameTime = new AtomicLong(-1);
    private AtomicLong lastAudioTime = new AtomicLong(-1);
    private long lastSeekTime = -1;
    private AtomicLong frameTime = new AtomicLong(0);
    private AtomicBoolean playing = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Written by the surface callbacks and read by both worker loops, which check it before
     * waiting and again after each take.
     */
    volatile boolean surfaceReady = false;
    private AtomicReference<MediaState> mediaState = new AtomicReference<MediaState>(MediaState.Idle);
    /**
     * These bounded queues hold at most 3 video packets and objects, and 15 audio packets and
     * buffers.
     */
    LinkedBlockingQueue<AVPacket> videoPackets = new LinkedBlockingQueue<AVPacket>(3);
    LinkedBlockingQueue<Object> objectQueue = new LinkedBlockingQueue<Object>(3);
    /**
     * The SynchronousQueues store nothing: a take blocks until another thread hands over an item
     * directly, so each bitmap, audio buffer or timer token passes straight from producer to
     * consumer.
     */
    SynchronousQueue<Bitmap> bitmapQueue = new SynchronousQueue<Bitmap>();
    LinkedBlockingQueue<AVPacket> audioPackets = new LinkedBlockingQueue<AVPacket>(15);
    LinkedBlockingQueue<PacketBuffer> audioBuffers = new LinkedBlockingQueue<PacketBuffer>(15);
    SynchronousQueue<PacketBuffer> audioBufferQueue = new SynchronousQueue<PacketBuffer>();
    SynchronousQueue<Object> timerQueue = new SynchronousQueue<Object>();
    private Releasable frameDecoder = new MediaHandle();

    private Runnable timerTask = new RenderTimer();
    private Handler mainHandler;
    private final SurfaceHolder surfaceHolder;

    public SPMediaPlayer(Context context) {
        this(context, null);
    }

    public SPMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        surfaceHolder = getHolder();
        // add the callback before the surface is created.
        surfaceHolder.addCallback(this); // the callback will receive the events.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setMediaSource(String source) {
        mediaSource = source;
    }

    public long getDuration() {
        return duration.get();
    }

    public long getCurrentTime() {
        return this.currentTime.get();
    }

    public OnSPMediaPlayerListener getsetOnSPMediaPlayerListener() {
        return playerListener;
    }

    public void setOnSPMediaPlayerListener(OnSPMediaPlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Holds one buffer per thread, shared by every player instance that calls getAndSet on that
     * thread.
     */
    static ThreadLocal<byte[]> threadBufferCache = new ThreadLocal<byte[]>();

    /**
     * Allocates 1024 * 1800 = 1,843,200 bytes on a thread's first call, then returns that same
     * array, so each use overwrites the previous contents.
     */
    private static byte[] getAndSet() {
        byte[] buf = threadBufferCache.get();
        if (buf == null) {
            int bytes = 1024 * 1800;
            buf = new byte[bytes];
            threadBufferCache.set(buf);
        }

        return buf;
    }

    private class AudioPlayThread extends WaitableThread {
        SPMediaPlayer player;

        @Override
        public void run() {
            while (player.playing.get()) {
                // wait until a surface is available
                while (this.isActive() && !player.surfaceReady) {
                    this.waitForWakeUp();
                }
                if (!player.playing.get()) {
                    break;
                }

                PacketBuffer table = null;
                try {
                    // If interrupted, table stays null, and writeAudio ignores a null buffer.
                    table = player.audioBufferQueue.take();
                } catch (InterruptedException e) {
                    Logs.debug(TAG, "interrupted take buffer a pkg!");
                }
                // Checked again because playback may stop or the surface may go while take was
                // blocked.
                if (player.playing.get() && player.surfaceReady) {
                    player.writeAudio(table);
                }
            }
        }
    }

    private class VideoRenderThread extends WaitableThread {
        SPMediaPlayer player;

        public void run() {
            while (player.playing.get()) {
                // wait until a surface is available
                while (this.isActive() && !player.surfaceReady) {
                    this.waitForWakeUp();
                }
                if (!player.playing.get()) {
                    break;
                }

                Bitmap bitmap = null;
                try {
                    // Uses the same handoff and recheck as the audio loop; a null bitmap from an
                    // interrupted take is ignored by renderFrame.
                    bitmap = player.bitmapQueue.take();
                } catch (InterruptedException e) {

                    Logs.debug(TAG, "interrupted take buffer video pkg!");
                }

                if (player.playing.get() && player.surfaceReady) {
                    player.renderFrame(bitmap);
                }
            }
        }
    }

    public enum MediaState {
        Idle,
        Initializing,
        Initialized,
        Seeking,
        Preparing,
        Prepared,
        Playing,
        Paused
    }

    public interface OnSPMediaPlayerListener {
        void onStateChanged(MediaState state);

        void onTimeChanged(long currentTime);

        void onMediaInfo(MediaInfo info);
    }

    /**
     * The listener is read when the Runnable runs on the main thread, so a listener set or cleared
     * in between decides whether the event is delivered.
     */
    private void notifyState(final MediaState newState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener == null) {
                    return;
                }
                playerListener.onStateChanged(newState);
            }
        });
    }

    private void notifyTime(final long time){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener == null) {
                    return;
                }
                // The state is checked at delivery, not at posting, so a time posted while Playing
                // is dropped if the state has changed before it runs.
                if (!MediaState.Playing.equals(mediaState.get())) {
                    return;
                }
                playerListener.onTimeChanged(time);
            }
        });
    }

    public MediaState getMediaState(){
        return mediaState.get();
    }

    private void setMediaState(MediaState newState) {
        // The atomic changes at once, while the listener hears about it later on the main thread,
        // in posting order.
        mediaState.set(newState);
        notifyState(newState);
    }

    private void setCurrentTime(long time) {
        currentTime.set(time);
        notifyTime(time);
    }

    private void renderFrame(Bitmap b) {
        Canvas c = null;
        if (b == null) {
            return;
        }
        // Holding the lock keeps surfaceChanged from resizing destRect partway through a draw.
        synchronized (surfaceHolder) {
            try {
                // Returns null when no surface can be locked, and the frame is then skipped.
                c = surfaceHolder.lockCanvas(null);
                if (c != null) {
                    c.drawColor(Color.BLACK);// 清除背景
                    if (b != null) {
                        c.drawBitmap(b, null, destRect, paint);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "show video err--" + e);
            } finally {
                // Posts only a canvas that was locked, so the surface is released even when
                // drawing throws.
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }

            }
        }
    }

    private void writeAudio(PacketBuffer table) {
        if (audioTrack == null || table == null)
            return;

        // table.index is used as the fill length: with index 640, bytes 0 to 639 of data are
        // written.
        audioTrack.write(table.data, 0, table.index);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "--------@" + format + "--w-" + width + "----h-" + height);
        // Only right and bottom are compared because left and top are always 0. A 1080x720 surface
        // gives destRect (0, 0, 1080, 720).
        if (destRect.right != width || destRect.bottom != height) {
            synchronized (surfaceHolder) {
                destRect.set(0, 0, width, height);
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceCreated--");
        surfaceReady = true;
        // surfaceReady is set in every state, but waiting threads are woken here only in
        // Prepared, Playing or Paused.
        MediaState state = mediaState.get();
        if (!MediaState.Prepared.equals(state) && !MediaState.Playing.equals(state)
                && !MediaState.Paused.equals(state)) {
            return;
        }
        if (videoThread != null) {
            videoThread.wakeUp();
        }
        if (audioThread != null) {
            audioThread.wakeUp();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceDestroyed--");
        surfaceReady = false;
    }

    /**
     * Runs on timerHandler and reposts itself.
     */
    private class RenderTimer implements Runnable {

        @Override
        public void run() {
            if (playing.get()) {
                try {
                    // put blocks the timerHandler thread until a consumer takes the token, so
                    // ticks never pile up, and the 16 ms delay starts after that handoff.
                    timerQueue.put(new Object());
                } catch (InterruptedException e) {
                    Logs.debug(TAG, "interrupted put timer!");
                }
            }
            // Clearing playing or timerHandler ends the chain after the current run; an
            // interrupted put still reposts.
            if (playing.get() && timerHandler != null) {
                timerHandler.postDelayed(timerTask, 16);
            }
        }
    }

    public static int frameCount;
}
