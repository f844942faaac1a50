/*
 * Inflates a layout and shows it as a system-alert overlay window through WindowManager, moves
 * that window as the user drags it and turns short taps into clicks. The expected order is
 * inflateView, then show, then hide; inflateView hides any view already shown, and the attached
 * flag keeps addView and removeView from running twice. onTouch feeds TouchData: a down press
 * records the start and last points, each move shifts the window by the distance since the
 * previous event, and a lift near the start point calls performClick.
 */
package com.cydalin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 悬浮view帮助类
 */
@SuppressLint("RtlHardcoded")
public class FloatingViewHelper implements View.OnTouchListener {

    private Context context;

    private WindowManager windowManager;
    private View view;
    private boolean attached = false;

    private LayoutParams layoutParams;
    private TouchData touchData = new TouchData();

    public FloatingViewHelper(Context context) {
        // Only the application context is stored; it is used for the WindowManager and for
        // inflating.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 设置显示的view
     * 
     * @param layoutRes
     *            view资源id
     * 
     * @return 显示的view
     */
    public View inflateView(int layoutRes) {
        // A zero resource id returns null and leaves the current view and window untouched.
        if (layoutRes == 0) {
            return null;
        }
        // The old view is removed from the window before the field is overwritten; otherwise it
        // would stay on screen while attached described the new view.
        hide();
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        if (view != null) {
            view.setOnTouchListener(this);
        }
        return view;

    }

    /**
     * 悬浮显示view
     * 
     * @param x
     *            初始展示位置x
     * @param y
     *            初始展示的位置y
     */
    public void show(int x, int y) {
        // Showing twice or before inflateView does nothing, since the view is already added or
        // missing.
        if (attached || view == null) {
            return;
        }
        // Fresh parameters on every show, so the position from earlier drags is dropped.
        layoutParams = createLayoutParams(x, y);
        windowManager.addView(view, layoutParams);
        attached = true;
    }

    /**
     * 隐藏悬浮view
     */
    public void hide() {
        if (view == null) {
            return;
        }
        if (!attached) {
            return;
        }

        windowManager.removeView(view);
        attached = false;
    }

    /**
     * 创建布局参数
     * 
     * @param x
     *            初始展示的位置x
     * @param y
     *            初始展示的位置y
     * @return 布局参数
     */
    private static LayoutParams createLayoutParams(int x, int y) {
        LayoutParams lp = new LayoutParams();
        // TYPE_SYSTEM_ALERT makes this an overlay above other apps, which needs the system alert
        // window permission.
        lp.type = LayoutParams.TYPE_SYSTEM_ALERT;

        // Not focusable and not touch modal: key events and touches outside the view go to the
        // windows behind it, and outside touches are still reported.
        lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 显示图片格式
        lp.format = PixelFormat.RGBA_8888;
        // 窗体的宽和高
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        // 窗体的摆放位置
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // A negative coordinate keeps the default of 0, so show(-1, 200) puts the view at the left
        // edge, 200 px below the top.
        if (x >= 0) {
            lp.x = x;
        }
        if (y >= 0) {
            lp.y = y;
        }

        return lp;
    }

    /**
     * 更新布局参数
     */
    public void updateLayout() {
        if (view == null) {
            return;
        }
        // Applies whatever is in the layoutParams from the last show call, including changes from
        // dragging.
        windowManager.updateViewLayout(view, layoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed by returning true, so the click is raised by hand on lift.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 手指按下时记录必要数据
            touchData.xDown = touchData.xStart = event.getRawX();
            touchData.yDown = touchData.yStart = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The delta is taken against the previous event, e.g. down at x 100, move to 112
            // shifts 12, then a move to 115 shifts only 3.
            touchData.xUp = event.getRawX();
            touchData.yUp = event.getRawY();
            moveView();
            touchData.xDown = event.getRawX();
            touchData.yDown = event.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            touchData.xUp = event.getRawX();
            touchData.yUp = event.getRawY();
            // Measured from the gesture start, so a drag from 100 to 105 still counts as a click
            // and one to 110 does not.
            if (touchData.isClick()) {
                v.performClick();
            }
            break;
        }

        return true;
    }

    private void moveView() {
        // Before the first show there are no parameters to move.
        if (layoutParams == null) {
            return;
        }

        // The float delta is truncated to int by the compound assignment, so fractional movement
        // is dropped each event.
        layoutParams.x += touchData.getDeltaX();
        layoutParams.y += touchData.getDeltaY();
        windowManager.updateViewLayout(view, layoutParams);
    }

    /**
     * 记录触摸坐标的数据
     */
    private static class TouchData {
        public float xDown;
        public float yDown;
        public float xUp;
        public float yUp;
        public float xStart;
        public float yStart;

        // 从按下到抬起在两个方向上都移动不足10像素时返回true
        private boolean isClick() {
            return Math.abs(xUp - xStart) < 10 && Math.abs(yUp - yStart) < 10;
        }

        public float getDeltaX() {
            return xUp - xDown;
        }

        public float getDeltaY() {
            return yUp - yDown;
        }

        @Override
        public String toString() {
            return "TouchData [xDownInScreen=" + xDown + ", yDownInScreen=" + yDown + ", xUpInScreen=" + xUp + ", yUpInScreen="
                    + yUp + "]";
        }

    }
}
