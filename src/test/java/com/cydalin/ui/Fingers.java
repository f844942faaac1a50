package com.cydalin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the screen: events go to the window at a view's place, so only a view that is shown, with a size, gets them. */
public final class Fingers {
    private Fingers() {
    }

    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static void touch(View root, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the view's middle and lifts. */
    public static void tap(View v) {
        drag(v, 0);
    }

    /** Presses the view's middle, moves dy pixels down in steps and lifts. */
    public static void drag(View v, int dy) {
        float[] c = centre(v);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int i = 1; i <= 10 && dy != 0; i++) {
            SystemClock.sleep(20);
            touch(root, down, MotionEvent.ACTION_MOVE, c[0], c[1] + dy * i / 10f);
        }
        touch(root, down, MotionEvent.ACTION_UP, c[0], c[1] + dy);
    }

    /** Presses the view r pixels right of its middle, circles its middle by degrees (clockwise) in steps and lifts. */
    public static void turn(View v, float r, int degrees) {
        float[] c = centre(v);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        float x = c[0] + r, y = c[1];
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        for (int a = 15; a <= degrees; a += 15) {
            SystemClock.sleep(20);
            x = c[0] + (float) (r * Math.cos(Math.toRadians(a)));
            y = c[1] + (float) (r * Math.sin(Math.toRadians(a)));
            touch(root, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(root, down, MotionEvent.ACTION_UP, x, y);
    }
}
