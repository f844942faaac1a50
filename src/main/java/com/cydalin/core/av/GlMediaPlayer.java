package com.cydalin.core.av;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.common.AsyncCallback;
import com.cydalin.core.av.interfaces.IMediaPlayer;

import java.nio.ByteBuffer;

/**
 * A view that shows decoded video frames (YUV 4:2:0 planes) as they are pushed to it, fitted to
 * the view. Subclasses hear when a frame is drawn (onFrameRendered) and at what time
 * (onFrameShown); taps and flings go to the listeners set.
 */
public class GlMediaPlayer extends View implements IMediaPlayer {

    /** A frame is wanted for captureFrame. */
    protected volatile boolean captureRequested;

    /** Presentation time of the first frame since resetTiming, -1 before it. */
    protected long startVideoTime = -1;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlayerGestureListener gestures;
    private final GestureDetector detector;
    private Bitmap frame;
    private long framePts;
    private boolean paused;
    private boolean muted;
    private SyncMode syncMode = SyncMode.None;
    private AsyncCallback<Bitmap> captureCallback;

    public GlMediaPlayer(Context context) {
        this(context, null);
    }

    public GlMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new PlayerGestureListener(this);
        detector = new GestureDetector(context, gestures);
    }

    /** Makes the view ready to show frames. */
    public void setup() {
        paused = false;
        resetTiming();
    }

    /** Starts timing from the next frame. */
    public void resetTiming() {
        startVideoTime = -1;
    }

    /** Number of video packets waiting to be shown; none here. */
    public int getVideoPacketSize() {
        return 0;
    }

    public void setOnViewSlideListener(ViewDirectionListener listener) {
        gestures.setFlingListener(listener);
    }

    @Override
    public void setOnViewClickListener(ViewClickListener viewClickListener) {
        gestures.setTapListener(viewClickListener);
    }

    /**
     * Shows a decoded frame: width x height luma plane y and the two quarter-size chroma planes.
     */
    public void pushFrame(long pts, int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        if (paused || width <= 0 || height <= 0) {
            return;
        }
        final Bitmap bitmap = toBitmap(width, height, y, u, v);
        final long time = pts;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                if (startVideoTime < 0) {
                    startVideoTime = time;
                }
                frame = bitmap;
                framePts = time;
                if (captureRequested && captureCallback != null) {
                    AsyncCallback<Bitmap> callback = captureCallback;
                    captureCallback = null;
                    captureRequested = false;
                    callback.onSuccess(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
                invalidate();
            }
        });
    }

    /** Called after a frame has been drawn. */
    protected void onFrameRendered() {
    }

    /** Called with the presentation time of the frame drawn. */
    protected void onFrameShown(long time) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap current = frame;
        if (current == null) {
            return;
        }
        float scale = Math.min(getWidth() / (float) current.getWidth(), getHeight() / (float) current.getHeight());
        int w = (int) (current.getWidth() * scale);
        int h = (int) (current.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(current, null, dst, paint);
        onFrameRendered();
        onFrameShown(framePts);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void start() {
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void release() {
        paused = true;
        mainHandler.removeCallbacksAndMessages(null);
        frame = null;
        captureCallback = null;
        captureRequested = false;
        postInvalidate();
    }

    /** Hands a copy of the next frame shown to the callback. */
    @Override
    public void captureFrame(AsyncCallback<Bitmap> callback) {
        captureCallback = callback;
        captureRequested = true;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setSyncMode(SyncMode mode) {
        this.syncMode = mode;
    }

    public SyncMode getSyncMode() {
        return syncMode;
    }

    private static Bitmap toBitmap(int width, int height, ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane) {
        int[] argb = new int[width * height];
        int cw = (width + 1) / 2;
        int yBase = yPlane.position();
        int uBase = uPlane.position();
        int vBase = vPlane.position();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int yi = yBase + row * width + col;
                int ci = (row / 2) * cw + col / 2;
                int y = yi < yPlane.limit() ? (yPlane.get(yi) & 0xff) : 0;
                int u = uBase + ci < uPlane.limit() ? (uPlane.get(uBase + ci) & 0xff) - 128 : 0;
                int v = vBase + ci < vPlane.limit() ? (vPlane.get(vBase + ci) & 0xff) - 128 : 0;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
