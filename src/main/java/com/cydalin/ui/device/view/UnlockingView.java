/*
 * Implements a slide-to-unlock bar from an inflated layout with a track, a fading overlay, a knob
 * and a status label. onLayout records the knob's screen rectangle, widened vertically, and the
 * track's rectangle. onTouchEvent uses them to start a drag only on the knob and move the knob
 * along the track. On release it calls the unlock listener once the knob passes openPercentage of
 * its travel, or animates the knob back through reset. setStatus hides the bar behind a status
 * message, showNormal restores it, and every knob image comes from getStateImage, which also
 * records the current state.
 */
package com.cydalin.ui.device.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * Slide-to-unlock bar. controllerView is the track, knobView is the draggable knob, and
 * natantView fades as the knob moves right.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class UnlockingView extends LinearLayout {
    private ImageView controllerView;
    private ImageView natantView;
    private TextView statusText;
    private ImageView knobView;
    private Rect controllerRect;
    /**
     * True while reset's return animation runs; new presses are refused until it ends.
     */
    private boolean sliding;
    private Rect bgRect;
    /**
     * Knob offset from the track's left edge in pixels after a move; reset uses it for the return
     * duration and clears it when done.
     */
    private float touchX;
    /**
     * Fraction of the knob's travel past which a release unlocks; 0.8 by default.
     */
    private float openPercentage;
    private String normalText;
    private String loadingText;
    private String endText;
    private boolean useLargeStyle = true; // 默认使用大样式

    /**
     * Indexed by SlideState ordinal, so entries must stay in the enum's declaration order: normal,
     * press, open.
     */
    private int[] largeImages = {R.drawable.device_control_locker_n, R.drawable.device_control_locker_p, R.drawable.device_control_locker_d};// 大样式资源
    private int[] smallImages = {R.drawable.device_control_lockersmall_n, R.drawable.device_control_lockersmall_p, R.drawable.device_control_lockersmall_d};// 小样式资源

    private OnUnlockListener unlockListener;
    private OnSlideTouchListener touchListener;

    public UnlockingView(Context context) {
        super(context);
        initViews(context, null);
    }

    public UnlockingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public UnlockingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private SlideState state;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on every layout in screen coordinates so they compare directly with
        // getRawX/getRawY; the knob area is widened 100 pixels above and below for an easier grab.
        controllerRect = new Rect();
        knobView.getGlobalVisibleRect(controllerRect);
        controllerRect.top -= 100;
        controllerRect.bottom += 100;

        bgRect = new Rect();
        controllerView.getGlobalVisibleRect(bgRect);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_unlocking_slide, this);
        controllerView = (ImageView) findViewById(R.id.iv_unlocking_slide_bg);
        natantView = (ImageView) findViewById(R.id.iv_unlocking_slide_natant);
        knobView = (ImageView) findViewById(R.id.iv_unlocking_slide_controller);
        statusText = (TextView) findViewById(R.id.tv_unlocking_slide_status);

        openPercentage = 0.8f;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UnlockingView);
            // Indices are positions in the UnlockingView styleable array; missing or empty texts
            // fall back to the string resources below, and the style defaults to large.
            normalText = ta.getString(2);
            loadingText = ta.getString(1);
            endText = ta.getString(0);
            useLargeStyle = ta.getBoolean(3, true);
            ta.recycle();
        }

        if (TextUtils.isEmpty(normalText)) {
            normalText = ResourceUtil.getString(R.string.doorlock_slide_unlock);
        }
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = ResourceUtil.getString(R.string.doorlock_slide_loading);
        }
        if (TextUtils.isEmpty(endText)) {
            endText = ResourceUtil.getString(R.string.doorlock_slide_end);
        }

        statusText.setText(normalText);
        knobView.setImageResource(getStateImage(SlideState.normal));
        if (useLargeStyle) {
            // The large style pads the knob and uses shape drawables; the small style has no
            // padding and a plain color track.
            int padding = ResourceUtil.getDimensionPixelSize(R.dimen.unlocking_view_controller_padding);
            knobView.setPadding(padding, padding, padding, padding);
        } else {
            knobView.setPadding(0, 0, 0, 0);
        }
        controllerView.setImageResource(useLargeStyle ? R.drawable.shape_unlocking_bg : R.color.public_color_text_remind);
        natantView.setImageResource(useLargeStyle ? R.drawable.shape_btn_solid_main_n : R.drawable.shape_unlocking_rect_bg);
    }

    public void reset() {
        // When the knob is already home only the image is restored; no animation runs and the
        // sliding flag is untouched.
        if (knobView.getX() == 0) {
            knobView.setImageResource(getStateImage(SlideState.normal));
            return;
        }

        if (state != SlideState.press) {
            knobView.setImageResource(getStateImage(SlideState.press));
        }

        // Duration scales with distance, about one second per view width: touchX 520 on a
        // 600-pixel view gives 866 ms.
        long animationDuration = (long) (touchX * 1000 / getWidth());

        natantView.animate().alpha(1.0f).setDuration(animationDuration);
        knobView.animate().x(0).setDuration(animationDuration).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                sliding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing touchX and sliding here opens the bar to new presses again.
                touchX = 0;
                sliding = false;
                knobView.setImageResource(getStateImage(SlideState.normal));
                statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_white));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    public void showNormal() {
        // Full knob opacity is taken to mean the bar is already in its normal state, so nothing is
        // redone.
        if (knobView.getAlpha() == 1.0f) {
            return;
        }
        statusText.setText(normalText);
        statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_white));
        knobView.setImageResource(getStateImage(SlideState.normal));
        // The knob jumps home at once while the track, overlay and knob fade back in over 500 ms.
        knobView.setX(0);
        touchX = 0;
        controllerView.animate().alpha(1.0f).setDuration(500).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });

        natantView.animate().alpha(1.0f).setDuration(500);
        knobView.animate().alpha(1.0f).setDuration(500);
    }

    public void setStatus(boolean loading, String loadingText) {
        statusText.setText(loadingText);
        statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_black));
        // When not loading the bar vanishes immediately, and when loading it fades out over 500
        // ms; either way only the status text stays, in black.
        if (!loading) {
            controllerView.setAlpha(0f);
            natantView.setAlpha(0f);
            knobView.setAlpha(0f);
            return;
        }

        controllerView.animate().alpha(0f).setDuration(500).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });

        natantView.animate().alpha(0f).setDuration(500);
        // Clears the listener set by reset, because a ViewPropertyAnimator keeps its listener for
        // later animations; without this the fade's end would run reset's end handler.
        knobView.animate().alpha(0f).setDuration(500).setListener(null);
    }

    public void setNormalText(String normalText) {
        this.normalText = normalText;
        statusText.setText(this.normalText);
    }

    public void setOpenPercentage(float percentage) {
        openPercentage = percentage;
    }

    /**
     * Also stores the state, which onTouchEvent compares so it does not set the same image on
     * every move.
     */
    private int getStateImage(SlideState state) {
        this.state = state;
        if (useLargeStyle) {
            return largeImages[state.ordinal()];
        } else {
            return smallImages[state.ordinal()];
        }
    }

    private enum SlideState {
        normal, press, open
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during the return animation, or outside the widened knob area, goes to
                // the base class instead of being claimed; the true returned at the end is what
                // claims the gesture for the following move and up events.
                if (sliding) {
                    return super.onTouchEvent(event);
                }
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (!controllerRect.contains(x, y)) {
                    return super.onTouchEvent(event);
                }

                knobView.setImageResource(getStateImage(SlideState.press));
                if (null != touchListener) {
                    touchListener.onSlideDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                // Clamps the knob centre to the track. Example: track left 100, width 600, knob
                // 80: raw 150 gives 10, raw below 140 gives 0 and raw above 660 gives 520.
                if (touchX < bgRect.left + knobView.getWidth() / 2) {
                    touchX = 0;
                } else if (touchX > bgRect.right - knobView.getWidth() / 2) {
                    touchX = bgRect.width() - knobView.getWidth();
                } else {
                    touchX = touchX - bgRect.left - knobView.getWidth() / 2.0f;
                }

                knobView.setX(touchX);
                // The overlay fades linearly with the knob offset over the view's width.
                natantView.setAlpha(1.0f - touchX / getWidth());

                // In the example the threshold is (600 - 80) × 0.8 = 416 pixels; crossing it
                // switches to the open image, and dropping back below restores the press image.
                if (touchX > (bgRect.width() - knobView.getWidth()) * openPercentage) {
                    if (state != SlideState.open) {
                        knobView.setImageResource(getStateImage(SlideState.open));
                    }
                } else {
                    if (state != SlideState.press) {
                        knobView.setImageResource(getStateImage(SlideState.press));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The touch listener is told about every release or cancel, before the unlock
                // decision.
                if (null != touchListener) {
                    touchListener.onSlideStart();
                }
                // Without an unlock listener the knob always returns, even past the threshold; on
                // unlock the knob stays where it is until reset or showNormal is called.
                if (touchX > (bgRect.width() - knobView.getWidth()) * openPercentage && null != unlockListener) {
                    unlockListener.onUnlock();
                } else {
                    reset();
                }
                break;
        }
        return true;
    }

    public void setOnUnlockingControllerListener(OnUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    public void setUnlockingOnTouchListener(OnSlideTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface OnSlideTouchListener {
        void onSlideStart();

        void onSlideDown();
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
