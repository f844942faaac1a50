/*
 * Turns raw touches into drag, zoom, pinch-end and tap callbacks for a listener; the view draws
 * nothing. One finger down enters drag mode. A second finger switches to pinch mode and stores the
 * distance between the fingers. Moves then report either the drag offset since the last report or
 * the distance ratio with the fingers' midpoint. Moves under 5 px are ignored, and a final lift
 * with no reported move counts as a tap. onTouchEvent returns true for every event, so the whole
 * gesture reaches this view.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 处理手势缩放
 *
 */
public class PinchView extends View {
    private PinchListener listener;
    /*手指模式：0：无，1：拖动模式，2：捏合模式*/
    private int pointerMode;
    /*上一次捏合两手指的距离*/
    private int lastDistance;
    private float lastX;
    private float lastY;
    /*事件过程中是否移动过*/
    private boolean moved;

    public void setOnPinchControlListener(PinchListener listener) {
        this.listener = listener;
    }

    public PinchView(Context context) {
        super(context);
    }

    public PinchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PinchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer-index bits, so pointer down and up events from any finger
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //一个手指按下  为拖动模式
                pointerMode = 1;
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    notifyTap();
                }
                pointerMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                //两个手指滑动 为缩放模式
                if (2 == pointerMode && event.getPointerCount() >= 2) {
                    float x1 = event.getX(0);
                    float x2 = event.getX(1);
                    float y1 = event.getY(0);
                    float y2 = event.getY(1);
                    /*变换后的捏合两手指的距离*/
                    int currDistance = calcDistance(x1, y1, x2, y2);
                    Point midPoint = calcMidpoint(x1, y1, x2, y2);
                    // The 5 px threshold compares against the distance at the last report, not the
                    // last event, so slow pinches still add up until they cross it.
                    if (Math.abs(currDistance - lastDistance) < 5) {
                        break;
                    }
                    // The zoom value is the new distance divided by the old one. For example,
                    // fingers moving from 200 px to 220 px apart report 1.1, and from 200 px to
                    // 180 px report 0.9.
                    notifyZoom((float) currDistance / lastDistance, midPoint);
                    lastDistance = currDistance;
                    moved = true;
                } else if (1 == pointerMode) {//一个手指按下  为拖动模式
                    // Drag offsets also build up from the last reported point. For example, a 3 px
                    // move followed by 3 more reports one drag of 6 px.
                    if (calcDistance(lastX, lastY, event.getX(), event.getY()) < 5) {
                        break;
                    }
                    notifyDrag(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch. A third finger leaves the mode and the
                // stored distance unchanged.
                if (event.getPointerCount() == 2) {
                    pointerMode = 2;
                    lastDistance = calcDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the pinch and sets mode 0, so the remaining finger
                // neither drags nor zooms. A tap is still reported on the final lift if nothing
                // was reported as moved.
                if (2 == pointerMode) {
                    notifyPinchEnd();
                }
                pointerMode = 0;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The differences are cut to whole pixels before squaring, and the root is truncated. For
     * example, dx 3.9 and dy 4.9 become 3 and 4, giving 5.
     */
    private int calcDistance(float x1, float y1, float x2, float y2) {
        int dX = (int) (x1 - x2);
        int dY = (int) (y1 - y2);
        return (int) Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * Ordering each coordinate pair first gives the same midpoint whichever finger is first. The
     * result is truncated; for example, x values 10 and 15 give 12.
     */
    private Point calcMidpoint(float x1, float y1, float x2, float y2) {
        if (x1 > x2) {
            float temp = x2;
            x2 = x1;
            x1 = temp;
        }
        if (y1 > y2) {
            float temp = y2;
            y2 = y1;
            y1 = temp;
        }

        Point midPoint = new Point();
        midPoint.x = (int) (x1 + ((x2 - x1) / 2.0f));
        midPoint.y = (int) (y1 + ((y2 - y1) / 2.0f));
        return midPoint;
    }

    private void init(Context context) {

    }

    private void notifyZoom(float value, Point midpoint) {
        if (listener != null) {
            listener.onZoom(value, midpoint);
        }
    }

    private void notifyDrag(float dx, float dy) {
        if (listener != null) {
            listener.onDrag(dx, dy);
        }
    }

    private void notifyTap() {
        if (listener != null) {
            listener.onTap();
        }
    }

    private void notifyPinchEnd() {
        if (listener != null) {
            listener.onPinchEnd();
        }
    }


    /**
     * Callbacks run synchronously inside onTouchEvent, on the thread that delivers touch events.
     */
    public interface PinchListener {
        void onDrag(float dx, float dy);

        void onZoom(float value, Point midpoint);

        void onPinchEnd();

        void onTap();
    }
}
