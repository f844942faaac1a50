/*
 * A SurfaceView that registers itself for its own surface callbacks and paints the surface opaque
 * white each time the surface is created.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VoiceSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private int line_off;

    public int getLine_off() {
        return line_off;
    }

    public void setLine_off(int line_off) {
        this.line_off = line_off;
    }

    public VoiceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = this.getHolder();
        holder.addCallback(this);
    }
    /**
     * 清屏
     */
    public void clearSurface(final SurfaceView surfaceView) {
        // Each call draws on a new thread. lockCanvas returns null when the surface is not ready,
        // and then nothing is drawn.
        new Thread() {
            @Override
            public void run() {
                Canvas canvas = surfaceView.getHolder().lockCanvas(
                        new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight()));
                if (canvas == null) return;
                // Fills the locked rectangle, which covers the whole view, with opaque white;
                // unlockCanvasAndPost then displays it.
                canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Also runs when the surface is recreated after being destroyed.
        clearSurface(VoiceSurfaceView.this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
