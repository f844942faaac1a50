/*
 * Shows live video from a bound device on a SurfaceView. Decoded frames arrive through
 * onChannelData on the VIDEO channel and go into a bounded queue. A RenderThread takes them and
 * draws each one scaled to the whole surface. In Fps or Pts sync mode a frame is drawn only once
 * wall-clock time, minus time spent paused, has caught up with its timestamp. Surface callbacks
 * start and stop the render thread, onPlayEvent binds a device and registers for its frames, and
 * restartPlayback unregisters. Single and double taps go to the click listener, and flings become
 * direction events for the slide listener.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cydalin.common.AsyncCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.av.DirectionType;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.body.SPRecordFileBody;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.spotmau.dev.ipc.listener.ChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.decoder.DecodedFrame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SPMonitor extends SurfaceView implements SurfaceHolder.Callback, PlayerListener,
    GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener, ChannelListener {

    private static final String TAG = "WsIPCSPM";
    private final SurfaceHolder holder;

    private RenderThread renderThread;
    /**
     * Read by the render loop and by onChannelData, so clearing it ends rendering and stops new
     * frames from being queued.
     */
    volatile boolean running;

    private IMediaPlayer.ViewClickListener clickListener;
    private IMediaPlayer.ViewDirectionListener slideListener;
    private PlayerListener.RenderListener renderListener;

    private final AtomicReference<BaseIPC> ipc = new AtomicReference<>();
    private final Paint paint = new Paint();
    private TextPaint textPaint = null;
    /**
     * Guarded by the holder lock because surfaceChanged writes it while renderFrame draws into it.
     */
    private Rect drawRect = new Rect(0, 0, 10, 10);

    private int surfaceWidth = 200;
    private int surfaceHeight = 200;
    /**
     * Width divided by 200; for a 1080-pixel surface that gives 5.4, so the timestamp text is 5 ×
     * 5.4 = 27 px.
     */
    volatile float scale = 1.0f;

    //视频队列
    BlockingQueue<DecodedFrame> frameQueue = new LinkedBlockingQueue<>(15);

    /**
     * The last frame received, with its time below, is kept so a resized surface can be redrawn
     * without waiting for a new frame.
     */
    private AtomicReference<Bitmap> currentBitmap = new AtomicReference<>();
    private AtomicLong frameTime = new AtomicLong(-1);

    private boolean showTime = false;
    private IMediaPlayer.SyncMode syncMode = IMediaPlayer.SyncMode.None;

    private final GestureDetector gestureDetector;
    private boolean slideEnabled = false;
    private AtomicBoolean rectChanged = new AtomicBoolean(false);
    private volatile boolean paused = false;
    private volatile boolean renderNotified = false;

    /**
     * SimpleDateFormat is not thread-safe, so formatTime locks on this shared instance.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SPMonitor(Context context) {
        this(context, null);
    }

    public SPMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.holder = getHolder();
        holder.addCallback(this);
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        // Being long-clickable makes the view's own touch handling accept the down event, so the
        // rest of a gesture still reaches the detector even though onDown returns false.
        setLongClickable(true);
    }

    private void initTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "--------@" + format + "--w-" + width + "----h-" + height);
        // Only a real size change recomputes scale and the draw rect. The render thread is
        // interrupted so a blocked take or sleep wakes up and redraws the last frame at the new
        // size.
        if (surfaceWidth != width || surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;
            scale = surfaceWidth / 200f;
            synchronized (this.holder) {
                drawRect.set(0, 0, width, height);
            }
            rectChanged.set(true);
            if (renderThread != null) {
                renderThread.interrupt();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceCreated--" + holder + "----" + this.holder);
        startRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceDestroyed--" + holder + "----" + this.holder);
        stopRender();
    }

    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        return new ArrayList<>(Arrays.asList(ProtocolDefines.SPIPCChannel.VIDEO));
    }

    @Override
    public void onChannelData(PpcsSession session, ProtocolDefines.SPIPCChannel channel, IpcPacket packet, Object data) {
        // Frames from any session other than the bound device's are ignored, as are all frames
        // while no device is bound.
        if (isNotCurrent(session)) {
            return;
        }
        if (ProtocolDefines.SPIPCChannel.VIDEO.equals(channel) && packet.body instanceof SPStatusBody) {
            SPStatusBody body = (SPStatusBody) packet.body;
            DecodedFrame o = (DecodedFrame) data;
            // A key frame's bitmap is stored as the session snapshot even when rendering is
            // stopped.
            if (body.isKeyValid()) {
                session.snapshotBitmap.set(o.bitmap);
            }
            if (!running) {
                Logs.warn(TAG, "monitor#" + session.deviceId + "# not running");
                return;
            }
            currentBitmap.set(o.bitmap);
            frameTime.set(o.packet.timeStamp);   //存帧时间
            try {
                // If the thread is interrupted while waiting for room, the frame is dropped.
                frameQueue.put(o);
            } catch (InterruptedException e) {
                Logs.debug(TAG, "interrupted buffer video pkg!");
            }
        }
    }

    private boolean isNotCurrent(PpcsSession session) {
        BaseIPC ipc = this.ipc.get();
        if (ipc == null) {
            return true;
        }
        IpcDevice dev = (IpcDevice) ipc;
        // Compared by identity, so a new session object on the same device counts as a different
        // session.
        return session != dev.ppcsSession;
    }

    // 参数控制初始化
    @Override
    public void onPlayEvent(BaseIPC dev, int type) {
        if (!(dev instanceof IpcDevice)) {
            return;
        }
        IpcDevice device = (IpcDevice) dev;
        // The device itself becomes the slide listener, so fling directions go to it.
        setOnViewSlideListener(device);
        PpcsSession session = device.ppcsSession;
        this.ipc.set(dev);
        // Resetting the pacing base and pause totals makes the first frame of the new play the new
        // time origin; stale frames are cleared for the same reason.
        basePts = -1;
        baseTime = -1;
        pauseStart = -1;
        pausedTotal = 0;
        renderNotified = false;
        frameQueue.clear();
        if (session == null) {
            return;
        }
        // The listener is added last, after the queue is cleared, so only frames for the new play
        // are queued. With no session the device is still bound but nothing is received.
        session.addListener(this);
    }

    @Override
    public void restartPlayback() {
        paused = false;
        renderNotified = false;
        // The device stays bound here; only the slide listener, the queued frames and the frame
        // subscription are dropped.
        setOnViewSlideListener(null);
        frameQueue.clear();
        BaseIPC ipc = this.ipc.get();
        if (ipc == null) {
            return;
        }
        IpcDevice device = (IpcDevice) ipc;
        if (device.ppcsSession != null) {
            device.ppcsSession.removeListener(this);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (slideEnabled && slideListener != null) {
            float xZhi = e2.getX() - e1.getX();
            float yZhi = e2.getY() - e1.getY();
            // The axis with the larger travel wins; equal travel reports nothing. Example: x from
            // 500 to 350 with small y change gives 150 > 100, so DirectionType.Right is reported.
            if (Math.abs(xZhi) - Math.abs(yZhi) > 0) {// 水平方向
                if ((e1.getX() - e2.getX() > 100) && (Math.abs(velocityX) > 0)) {// 向左滑
                    slideListener.onDirection(this, DirectionType.Right);
                } else if ((e2.getX() - e1.getX() > 100) && (Math.abs(velocityX) > 0)) {// 向右滑
                    slideListener.onDirection(this, DirectionType.Left);
                }
            } else if (Math.abs(xZhi) - Math.abs(yZhi) < 0) {// 竖直方向
                if ((e1.getY() - e2.getY() > 100) && (Math.abs(velocityY) > 0)) {// 向上滑动
                    slideListener.onDirection(this, DirectionType.Down);
                } else if ((e2.getY() - e1.getY() > 100) && (Math.abs(velocityY) > 0)) {// 向下滑动
                    slideListener.onDirection(this, DirectionType.Up);
                }
            }
            // Returns true whenever slides are enabled and a listener is set, even if the travel
            // was under 100 px.
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setMuted(boolean open) {
        // The flag passed here only enables or disables fling handling.
        this.slideEnabled = open;
    }

    @Override
    public void setSyncMode(IMediaPlayer.SyncMode mode) {
        this.syncMode = mode;
    }

    @Override
    public void release() {
        // Turns on the timestamp overlay and creates the text paint that drawTime needs.
        showTime = true;
        if (showTime) {
            initTextPaint();
        }
    }

    long pauseStart = -1L;

    @Override
    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        // Pausing holds frames only in Fps and Pts modes, because canContinue skips the paused
        // check when the mode is None.
        pauseStart = SystemClock.elapsedRealtime();
    }

    long pausedTotal = 0L;

    @Override
    public void start() {
        if (!paused) {
            return;
        }
        paused = false;
        if (pauseStart >= 0) {
            // Example: paused at 10000 ms and resumed at 13500 ms adds 3500 ms, so the pacing
            // clock treats playback as not having moved during the pause.
            pausedTotal += SystemClock.elapsedRealtime() - pauseStart;
        }
        pauseStart = -1L;
    }

    @Override
    public void setOnViewClickListener(IMediaPlayer.ViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnViewSlideListener(IMediaPlayer.ViewDirectionListener listener) {
        this.slideListener = listener;
    }

    @Override
    public void setOnRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void captureFrame(AsyncCallback<Bitmap> callback) {

    }

    private void startRender() {
        if (renderThread != null) {
            // Any old thread is stopped first so two loops never take from the same queue.
            stopRender();
        }
        Logs.debug(TAG, "start render---#" + getIpcId());
        renderThread = new RenderThread("RenderIPC-");
        // Set before the thread starts so its loop does not end at once.
        running = true;
        renderThread.start();
    }

    private void stopRender() {
        Logs.debug(TAG, "stop render---#" + getIpcId());
        if (renderThread == null) {
            return;
        }
        running = false;
        // The interrupt wakes a thread blocked in take or sleep so it sees running is false.
        // Clearing the queue also frees room for a producer blocked in put.
        renderThread.interrupt();
        renderThread = null;
        frameQueue.clear();
    }

    /**
     * render video texture
     */
    private void renderFrame(Bitmap data, long pts) {
        if (data == null) {
            return;
        }
        Logs.verbose(TAG, "start render video#" + getIpcId() + ", t=" + pts);
        if (ipc.get() == null) {
            return;
        }
        // This lock also guards drawRect against surfaceChanged.
        synchronized (this.holder) {
            Canvas canvas = null;
            try {
                try {
                    // lockCanvas can return null when the surface is not ready; the frame is then
                    // skipped, and unlock runs only for a canvas that was locked.
                    canvas = holder.lockCanvas(null);
                    if (canvas != null) {
                        canvas.drawColor(Color.BLACK);
                        // A null source rect draws the whole bitmap, stretched to fill drawRect.
                        canvas.drawBitmap(data, null, drawRect, paint);
                        drawTime(pts, canvas);
                    }
                } catch (Exception t) {
                    Log.d(TAG, "show video err--" + t);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void drawTime(long time, Canvas canvas) {
        if (time < 0 || !showTime) {
            return;
        }
        String title = formatTime(time);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        textPaint.setTextSize(5 * scale);
        Rect bounds = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), bounds);
        // The text is right-aligned 30 px from the right edge, with its baseline at twice the text
        // height from the top.
        canvas.drawText(title, surfaceWidth - 30 - bounds.width(), bounds.height() * 2, textPaint);
    }

    private String formatTime(long time) {
        try {
            synchronized (timeFormat) {
                // The time is read as milliseconds since the epoch.
                return timeFormat.format(new Date(time));
            }
        } catch (Exception e) {
            Logs.warn(TAG, "parse time err=" + e);
        }
        return null;
    }

    private class RenderThread extends Thread {

        public RenderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (running) {
                // When pacing says wait, the loop sleeps 16 ms and tries again, and still redraws
                // the last frame if the surface size changed meanwhile.
                if (!canContinue()) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    if (rectChanged.get()) {
                        Logs.debug(TAG, "!canContinue() refresh if changed rect-------#" + getIpcId());
                        renderFrame(currentBitmap.get(), frameTime.get());
                        rectChanged.set(false);
                    }
                    continue;
                }
                if (!running) {
                    return;
                }
                if (rectChanged.get()) {
                    Logs.debug(TAG, "refresh if changed rect-------#" + getIpcId());
                    renderFrame(currentBitmap.get(), frameTime.get());
                    rectChanged.set(false);
                }
                DecodedFrame cap = null;
                try {
                    // An interrupt leaves cap null, so the loop goes round again and re-checks
                    // running and rectChanged.
                    cap = frameQueue.take();
                } catch (InterruptedException e) {
                    Logs.debug(TAG, "interrupted take buffer video pkg #" + getIpcId());
                }
                if (cap != null) {
                    renderFrame(cap.bitmap, cap.packet.timeStamp);

                    BaseIPC ipc = SPMonitor.this.ipc.get();
                    if (ipc == null) {
                        // If no device is bound the thread exits even though running is still
                        // true.
                        return;
                    }
                    IpcDevice device = (IpcDevice) ipc;
                    notifyRenderReady((IpcDevice) ipc);
                    PpcsSession session = device.ppcsSession;
                    if (session != null) {
                        // Reports the frame's timestamp together with the pacing base to the
                        // session.
                        session.reportPosition(SPMonitor.this, cap.packet.timeStamp, basePts);
                    }
                }
            }
        }
    }

    private void notifyRenderReady(BaseIPC ipc) {
        // Fires once per play; onPlayEvent and restartPlayback reset the flag.
        if (renderNotified) {
            return;
        }
        renderNotified = true;
        if (renderListener != null) {
            renderListener.onRender(SPMonitor.this, ipc);
        }
    }

    private String getIpcId() {
        BaseIPC ipc = this.ipc.get();
        if (ipc == null) {
            return "-";
        }
        return ipc.id;
    }

    private boolean canContinue() {
        switch (syncMode) {
            case Fps:
                return canContinueByFps();
            case Pts:
                return canContinueByPts();
        }
        // In None mode every queued frame is drawn as soon as take returns it.
        return true;
    }

    private boolean canContinueByFps() {
        if (paused) {
            return false;
        }
        DecodedFrame peek = frameQueue.peek();
        if (peek == null) {
            return false;
        }
        // The first frame sets the time base and is drawn at once.
        if (basePts < 0) {
            basePts = peek.packet.timeStamp;
            baseTime = SystemClock.elapsedRealtime();
            return true;
        }
        IpcDevice device = (IpcDevice) this.ipc.get();
        if (device == null || device.ppcsSession == null) {
            return false;
        }
        PpcsSession session = device.ppcsSession;
        SPRecordFileBody videoFormat = session.playbackStats.get();
        // Without playback stats or with a frame rate of zero or less, frames are held and the
        // loop sleeps and retries.
        if (videoFormat == null || videoFormat.videoFps <= 0) {
            return false;
        }
        // Timestamps count frames here. Example: at 25 fps a gap of 50 gives 50 × 1000 / 25 = 2000
        // ms.
        long pkgDelay = ((peek.packet.timeStamp - basePts) * 1000 / videoFormat.videoFps);
        long delay = SystemClock.elapsedRealtime() - pausedTotal - baseTime;
        // A frame is drawn when it is within 500 ms of the clock or late. With 2000 ms due, 1700
        // ms elapsed draws (gap 300), 1000 ms waits, and 3000 ms draws.
        if (Math.abs(pkgDelay - delay) < 500) {
            return true;
        }
        return delay > pkgDelay;
    }

    /**
     * -1 means no base yet; the first frame that is let through in a pacing mode sets both values.
     */
    long basePts = -1L;
    long baseTime = -1L;

    private boolean canContinueByPts() {
        if (paused) {
            return false;
        }
        DecodedFrame peek = frameQueue.peek();
        if (peek == null) {
            return false;
        }
        if (basePts < 0) {
            basePts = peek.packet.timeStamp;
            baseTime = SystemClock.elapsedRealtime();
            return true;
        }
        // Timestamps count milliseconds here. Example: a gap of 2000 with 1400 ms elapsed differs
        // by 600, which is not under 500 and is early, so the frame waits.
        long pkgDelay = peek.packet.timeStamp - basePts;
        long delay = SystemClock.elapsedRealtime() - pausedTotal - baseTime;
        Log.v(TAG, "[interval]" + delay + "-" + pkgDelay + "=" + (delay - pkgDelay) + "," + pausedTotal + "," + baseTime + ": t=" + peek.packet.timeStamp + ":" + basePts);
        if (Math.abs(pkgDelay - delay) < 500) {
            return true;
        }
        return delay > pkgDelay;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (clickListener != null) {
            // Returning true below consumes the tap whether or not a listener is set.
            clickListener.onClick(this);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (clickListener != null) {
            clickListener.onDoubleClick(this);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onChannelState(PpcsSession session, ProtocolDefines.SPIPCState state, int avIndex) {

    }

}
