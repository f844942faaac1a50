/*
 * A RelativeLayout that draws all its children turned by one shared angle, rotation, about its
 * center, and lets the user turn that angle by dragging a finger around the center.
 * onInterceptTouchEvent records the down point and the starting rotation. onTouchEvent adds the
 * angle swept between successive touch points, and dispatchDraw applies it to each child through
 * drawChildRotated. setProgress maps a value in [minValue, maxValue] onto rotation, and getDegree
 * maps rotation back to a reading. The listener gets that reading on every change and a progress
 * value on finger up. angleRange, set by setMode, scales both conversions.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ColorRotateView extends RelativeLayout {

    /**
     * 进度监听器
     */
    public interface ProgressListener {
        /**
         * Receives getDegree's reading after each rotation change, whether it comes from
         * setProgress or from a drag step.
         */
        void onDegreeChanged(float degree);

        /**
         * 进度变化回调
         *
         * @param type     旋转方向 0：角度减小，1：角度增大
         * @param progress 进度
         */
        public void onProgressChanged(int type, int progress);
    }

    /**
     * REST until a drag has moved the rotation; SCROLLING makes onInterceptTouchEvent claim later
     * moves at once, without reaching its switch.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    static class Point {
        public float x;
        public float y;
    }

    private int touchState = TOUCH_STATE_REST;

    private Point movePoint = new Point();
    /**
     * The point the next drag step is measured from: set on ACTION_DOWN, then moved to the finger
     * after each applied step, so each delta is incremental.
     */
    private Point downPoint = new Point();
    private Point lastPoint = new Point(); // 上次移动点
    /**
     * Refreshed in every dispatchDraw, so touch math uses the size from the last draw.
     */
    private Point centerPoint = new Point();
    /**
     * 负责动画滚动的处理对象
     */
    private Scroller scroller;
    private final float scale = 1.0f;

    /**
     * Degrees passed to Matrix.postRotate, so they are clockwise on screen; never wrapped, so it
     * can grow past 360 or drop below 0.
     */
    private float rotation;
    /**
     * Rotation at ACTION_DOWN, compared on ACTION_UP to pick the direction type sent to
     * onProgressChanged.
     */
    private float downRotation;
    //本次触摸是否已开始旋转
    private boolean hasRotated = false;
    private int minValue = 0;
    private int maxValue = 360;

    /**
     * Degrees spanned by the full progress range: 360 in COLOR mode and 180 in WHITE mode.
     */
    private float angleRange = 360;

    /**
     * 模式
     */
    public enum Mode {
        /*彩灯360*/COLOR, /*白灯180*/WHITE
    }

    private Mode mode = Mode.COLOR;

    public enum MoveType {
        Pointer, Circlr
    }

    private MoveType moveType = MoveType.Circlr;

    /**
     * 系统触摸滑动阈值
     */
    private int touchSlop;
    /**
     * 矩阵
     */
    private Matrix matrix;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 进度监听器
     */
    private ProgressListener progressListener;

    public ColorRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = new Scroller(context);

        matrix = new Matrix();

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        paint = new Paint();

    }

    /**
     * 设置进度范围
     */
    public void setRange(int min,int max) {
        minValue = min;
        maxValue = max;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // min must differ from max. Example: range 0..100, COLOR, progress 25 gives 25 * 360 / 100
        // = 90, and Circlr then turns that into 360 - 90 = 270.
        float moveDegree = (progress - minValue) * angleRange / (maxValue - minValue);
        // Matches the +90 that getDegree adds in WHITE mode, so both conversions share the same
        // zero.
        if (Mode.WHITE == mode) {
            moveDegree += 90;
        }
        if (moveType == MoveType.Circlr) {
            moveDegree = 360 - moveDegree;
        }
        // getDegree folds readings above 180 in WHITE mode, so two angles, x and 540 - x, give the
        // same reading. This picks the one on the same side as the current rotation. Example:
        // range 0..100, progress 25 gives 45 + 90 = 135, then 225; from rotation 0 it becomes 315,
        // and getDegree(315) and getDegree(225) both read 45.
        if (Mode.WHITE == mode) {
            float tempDegree = rotation % 360;
            if (tempDegree < 0) {
                tempDegree += 360;
            }
            boolean isBackLeft = tempDegree > 90 && tempDegree < 270;
            if (moveType == MoveType.Circlr && !isBackLeft
                    || moveType != MoveType.Circlr && isBackLeft) {
                moveDegree =  540 - moveDegree;
            }
        }
        rotation = moveDegree;
        notifyDegreeChanged();
        // postInvalidate, unlike the invalidate used in onTouchEvent, may be called from any
        // thread.
        postInvalidate();
    }

    public void setMode(Mode mode) {
        //清空 角度
        if (this.mode != mode) {
            this.mode = mode;
            rotation = 0;
        }
        if (mode == Mode.COLOR) {
            angleRange = 360;
        } else {
            angleRange = 180;
        }
    }

    /**
     * 暂停或者开启
     */
    boolean rotateEnabled = true;

    public void setRotateEnable(boolean isEnable) {
        rotateEnabled = isEnable;
    }

    public ColorRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRotateView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 确定转盘的中心点
        centerPoint.x = getWidth() / 2;
        centerPoint.y = getHeight() / 2;

        long drawingTime = getDrawingTime();
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            drawChildRotated(canvas, i, drawingTime);
        }
    }

    /**
     * The shared matrix is reset for each child, and save/restore keeps one child's rotation from
     * stacking onto the next.
     */
    public void drawChildRotated(Canvas canvas, int index, long drawingTime) {
        // 旋转角度
        float degree = rotation;
        View child = getChildAt(index);
        float centerX;
        float centerY;
        centerX = centerPoint.x;
        centerY = centerPoint.y;

        // Any child hidden elsewhere is made visible again on every draw.
        child.setVisibility(View.VISIBLE);
        Matrix m = matrix;
        canvas.save();
        m.reset();
        m.postRotate(degree, centerX, centerY);
        canvas.concat(m);
        drawChild(canvas, child, drawingTime);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotateEnabled) {
            // Touches are still consumed while rotation is disabled, so they do not fall through
            // to views below.
            return true;
        }
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The page scrolls on a short screen; a finger turning the ring stays with the ring.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                float xDiff = (x - downPoint.x);
                float yDiff = (y - downPoint.y);
                // Moves within 2 px of downPoint on both axes are ignored as jitter.
                if (Math.abs(xDiff) > 2 || Math.abs(yDiff) > 2) {
                    movePoint.x = x;
                    movePoint.y = y;
                    float delta = angleDelta(centerPoint, downPoint, movePoint);
                    // The first applied step must exceed 1 degree; after that, hasRotated lets
                    // smaller steps through. downPoint moves only when a step is applied, so small
                    // moves accumulate until they pass the threshold.
                    if (hasRotated || Math.abs(delta) > 1) {
                        hasRotated = true;
                        rotation += delta;

                        touchState = TOUCH_STATE_SCROLLING;

                        notifyDegreeChanged();
                        invalidate();
                        downPoint.x = x;
                        downPoint.y = y;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                touchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_UP:
                //确定位置后 设置 progress
                notifyProgressChanged();
                touchState = TOUCH_STATE_REST;
                break;
        }

        return true;
    }

    private void notifyProgressChanged() {
        if (progressListener != null) {
            float degree = getDegree();
            // Example: COLOR, range 0..100, reading 90 gives 90 * 100 / 360 + 0 = 25; the int cast
            // drops any fraction.
            int progress = (int)((degree * (maxValue-minValue) / angleRange) + minValue);
            // Type 0 if rotation fell since the down event, otherwise 1, including when it did not
            // change.
            progressListener.onProgressChanged(rotation - downRotation < 0 ? 0 : 1, progress);
        }
    }

    private void notifyDegreeChanged() {
        if (progressListener != null) {
            float degree = getDegree();//向右为正的角度
            progressListener.onDegreeChanged(degree);
        }
    }

    private float getDegree() {
        // Example: COLOR, Circlr, rotation 270 gives 270 % 360 = 270, then 360 - 270 = 90. A
        // rotation that is a multiple of 360 reads 360, not 0, under Circlr.
        float d = rotation;
        //白灯从朝下开始 需要加90度方便算角度
        if (mode == Mode.WHITE) {//转成向右为正的角度 符合正常人思维
            d += 90;
        }
        d %= 360;
        if (d < 0) {
            d += 360;
        }
        if (moveType == MoveType.Circlr) {
            d = 360 - d;//转成向右为正的角度 符合正常人思维
        }
        if (mode == Mode.WHITE) {//转成向右为正的角度 符合正常人思维
            if (d > 180) {
                d = 360 - d;
            }
        }
        return d;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!rotateEnabled) {
            return true;
        }
        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger. We want to intercept this
         * motion.
         */
        final int action = ev.getAction();
        // While a drag is under way, every move goes straight to onTouchEvent.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //初始化downRotation 为当前位置
                downRotation = rotation;
                downPoint.x = x;
                downPoint.y = y;
                hasRotated = false;
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_MOVE:
                /**
                 * 只要判定滑动，则立即交给onTouchEvent处理, 在滑动时，及时响应
                 */
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
        }

        return touchState != TOUCH_STATE_REST;
    }

    /**
     * 计算 oa 旋转到 ob 的角度差
     */
    private float angleDelta(Point center, Point oa, Point ob) {
        // angleOf gives the angle of a line, not a ray, within [-90, 90], so crossing the vertical
        // makes the raw difference jump by about 180. The fold undoes that jump. Example: ja = -85
        // and jb = 85 give -170, which becomes +10.
        float ja = angleOf(center, ob);
        float jb = angleOf(center, oa);
        float delta = ja - jb;
        if (delta > 90) {
            delta -= 180;
        } else if (delta < -90) {
            delta += 180;
        }
        return delta;
    }

    /**
     * 判定角度，屏幕坐标系，顺时针方向为正
     *
     * @param center 中心点
     * @param point  指定点坐标
     * @return 角度
     */
    private float angleOf(Point center, Point point) {
        // Screen y grows downward, so positive angles are clockwise. atan gives the same angle for
        // opposite points, and a point at the center itself gives -90.
        float deltaY = point.y - center.y;
        float deltaX = point.x - center.x;
        float degree;
        if (deltaX == 0) {
            degree = deltaY > 0 ? 90.0f : -90.0f;
        } else {
            degree = (float) Math.toDegrees(Math.atan(deltaY / deltaX));
        }

        return degree;
    }

    /**
     * 注册轮盘进度监听器
     */
    public void setProgressChangeListener(ProgressListener listener) {
        // Replaces any earlier listener; null stops all callbacks.
        progressListener = listener;
    }
}
