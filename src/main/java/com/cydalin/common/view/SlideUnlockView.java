/*
 * Horizontal slide-to-unlock control: a LinearLayout holding a draggable begin image on the left,
 * an invisible weighted spacer, and an end image on the right. Touches on the begin image go
 * through TouchHandler. ACTION_DOWN runs prepareDrag to capture geometry and reset progress. Each
 * ACTION_MOVE runs slideBeginView to move the image and compute slide and unlock progress.
 * ACTION_UP, ACTION_CANCEL or a rejected move runs finishSlide, which puts the image back,
 * animates its return and reports whether the threshold was passed. An optional SlidingListener
 * receives start, change and finish callbacks.
 */
package com.cydalin.common.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

@SuppressLint("RtlHardcoded")
public class SlideUnlockView extends LinearLayout {
    /**
     * 当前是否水平方向。
     */
    private boolean horizontal = true;
    /**
     * 滑动初始点。
     */
    private Rect beginRect;
    /**
     * 滑动当前位置。
     */
    private Rect currentRect;
    /**
     * 滑动屏幕范围点。
     */
    private Rect screenBounds;

    /**
     * header的ImageView
     */
    private ImageView beginView;
    /**
     * footer的ImageView
     */
    private ImageView endView;
    /**
     * 背景的ImageView
     */
    private ImageView backgroundView;

    /**
     * 触发的阀值 X 坐标。
     */
    private float thresholdX;

    /**
     * 滑动进度，范围为0-1。
     */
    private float slideProgress = 0;
    /**
     * 解锁幅度，范围为-1到1，负数表示未触发解锁。
     */
    private float unlockProgress = -1;
    /**
     * 是否已经释放。
     */
    private boolean released = false;
    /**
     * 是否已初始化。
     */
    private boolean initialized = false;
    /**
     * 滑动触发解锁点（相对beginView区域）。为0-1之间为0(begin)到1(end)。默认为0.2。
     */
    private float triggerRate = 0.2f;
    /**
     * 上一次的点击x 坐标
     */
    private int downX = 0;
    /**
     * 上一次的点击y 坐标
     */
    private int downY = 0;
    /**
     * 结束视图的图片
     */
    private int endImageRes = 0;
    /**
     * 起始视图的图片
     */
    private int beginImageRes = 0;
    /**
     * 滑动监听器。
     */
    private SlidingListener slidingListener;

    /**
     * Attached only to beginView. Returning true for every action keeps the rest of the gesture
     * coming to this handler.
     */
    private class TouchHandler implements OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Resets released and the progress values, so the MOVE events that follow are
                    // handled as a new drag.
                    prepareDrag();
                    // Raw screen coordinates are stored, matching the coordinates that
                    // slideBeginView and isTouchInside read from later events.
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    beginView.setSelected(true);
                    if (slidingListener != null) {
                        slidingListener.onSlideStart(SlideUnlockView.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishSlide(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After finishSlide sets released, remaining MOVE events of the same gesture
                    // are ignored until the next ACTION_DOWN.
                    if (released) {
                        break;
                    }
                    // A leftward drag, or a touch that leaves the view's screen bounds, ends the
                    // slide at once, as if the finger were lifted.
                    if (!handleSlide(event)) {
                        finishSlide(event);
                        return true;
                    }
                    // The image is moved by laying it out directly at the rectangle just computed.
                    beginView.layout(currentRect.left, currentRect.top,
                            currentRect.right, currentRect.bottom);
                    if (slidingListener != null) {
                        slidingListener.onSlideChanged(SlideUnlockView.this,
                                slideProgress, unlockProgress);
                    }
                    break;
            }
            return true;
        }
    }

    public SlideUnlockView(Context context) {
        this(context, null);
    }

    public SlideUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are applied after init so that beginView and endView already exist, and the
        // touch listener is attached only after both.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideUnlockView);
        init(context);
        loadAttributes(ta);
        ta.recycle();
        beginView.setOnTouchListener(new TouchHandler());
    }

    private void init(Context context) {
        // horizontal is initialized to true and never reassigned in this class, so this always
        // sets HORIZONTAL.
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);

        addBeginViews();
        addEndView();
    }

    /**
     * 添加起始视图元素。
     */
    private void addBeginViews() {
        beginView = new ImageView(getContext());
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = horizontal ? Gravity.LEFT : Gravity.TOP;
        addView(beginView, lps);

        // The invisible spacer has weight 1, so it takes all leftover width and pushes endView to
        // the far edge. Its two-space text gives it a nonzero height.
        TextView view = new TextView(getContext());
        view.setText("  ");
        view.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        addView(view, lp);
    }

    /**
     * 添加结束视图元素。
     */
    private void addEndView() {
        endView = new ImageView(getContext());
        LayoutParams lozyt = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lozyt.gravity = horizontal ? Gravity.RIGHT : Gravity.BOTTOM;
        addView(endView, lozyt);

    }


    /**
     * 加载属性。
     * R.styleable.SlideUnlockView_slide_unlock_background 背景图片
     * R.styleable.SlideUnlockView_slide_begin_img 起始视图的图片
     * R.styleable.SlideUnlockView_slide_end_img 结束视图的图片
     */
    private void loadAttributes(TypedArray ta) {
        // A missing attribute yields -1, which the > 0 checks below skip, leaving that view's
        // default.
        int background = ta.getResourceId(R.styleable.SlideUnlockView_slide_unlock_background, -1);
        beginImageRes = ta.getResourceId(R.styleable.SlideUnlockView_slide_begin_img, -1);
        endImageRes = ta.getResourceId(R.styleable.SlideUnlockView_slide_end_img, -1);
        if (background > 0) {
            setBackgroundResource(background);
        }
        if (beginImageRes > 0) {
            beginView.setImageResource(beginImageRes);
        }
        if (endImageRes > 0) {
            // The end image is set as a background, not as an image source, which is why
            // finishSlide changes its alpha through getBackground.
            endView.setBackgroundResource(endImageRes);
        }
        beginView.setVisibility(VISIBLE);
        endView.setVisibility(VISIBLE);
    }

    /**
     * 准备拖拽。
     */
    private void prepareDrag() {
        // Geometry is captured only on the first drag. Later changes in the view's size, position
        // or triggerRate do not update these values.
        if (!initialized) {
            beginRect = new Rect(beginView.getLeft(), beginView.getTop(), beginView.getRight(),
                    beginView.getBottom());
            currentRect = new Rect(beginRect);
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            // screenBounds is in raw screen coordinates, so isTouchInside can test it directly
            // against getRawX and getRawY.
            screenBounds = new Rect(loc[0], loc[1], loc[0] + getMeasuredWidth(), loc[1] +
                    getMeasuredHeight());
            if (horizontal) {
                // thresholdX is in this view's coordinates: endView's left edge plus triggerRate
                // of the begin image's width. For example, left 600, width 100 and rate 0.2 give
                // 620.
                thresholdX = endView.getLeft() + beginView.getMeasuredWidth()*triggerRate;
            }
            initialized = true;
        }
        // Every drag starts from the resting rectangle, whatever position the last drag left
        // behind.
        currentRect.set(beginRect);


        slideProgress = 0;
        unlockProgress = -1;
        released = false;
    }

    /**
     * 处理滑动。
     *
     * @param event
     *            事件。
     */
    private boolean handleSlide(MotionEvent event) {
        if (horizontal) {
            return slideBeginView(event);
        } else {
            return handleVerticalTouch(event);
        }
    }

    /**
     * 处理垂直方向触摸。
     */
    private boolean handleVerticalTouch(MotionEvent event) {
        return true;
    }

    /**
     * 滑动 beginView。
     *
     * @param event
     * @return 是否在滑动区域内。
     */
    private boolean slideBeginView(MotionEvent event) {
        // The distance is measured from the down point, not from the previous move, so currentRect
        // is always beginRect shifted by the total drag.
        float diff = event.getRawX()-downX;
        if(diff<0){
            return  false;
        }
        if (isTouchInside(event)) {
            currentRect.left = (int) (beginRect.left+diff);
            currentRect.right= (int) (beginRect.right+diff);
            // The image is clamped at the view's right edge. For example, width 700,
            // beginRect.right 100 and diff 650 give right 700 and left 700 minus the image width.
            if (beginRect.right + diff < getMeasuredWidth()) {
                currentRect.left = (int) (beginRect.left + diff);
                currentRect.right = (int) (beginRect.right + diff);
            } else if (beginRect.right + diff >= getMeasuredWidth()) {
                currentRect.right = getMeasuredWidth();
                currentRect.left = currentRect.right - beginView.getMeasuredWidth();
            }

            // A threshold at or before the image's resting right edge makes any move count as a
            // full slide, and this also avoids a zero or negative divisor below.
            if (thresholdX <= beginRect.right) {
                slideProgress = 1;
            } else {
                // For example, threshold 620, resting right edge 100 and diff 260 give 260 / 520 =
                // 0.5.
                slideProgress = diff / (thresholdX-beginRect.right);
            }
            if (slideProgress < 1) {
                unlockProgress = -1;
            } else {
                slideProgress = 1;
                // The result is the fraction of the distance from the threshold to the view's
                // right edge that the image has covered. For example, right 660, threshold 620 and
                // width 700 give 40 / 80 = 0.5.
                unlockProgress = (currentRect.right-thresholdX) / (getMeasuredWidth()-thresholdX);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 触摸点是否在范围内。
     *
     * @param event
     *            事件。
     */
    private boolean isTouchInside(MotionEvent event) {
        // Rect.contains includes the left and top edges but excludes the right and bottom edges.
        return screenBounds.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * 完成动作。
     *
     * @param event
     *            事件。
     */
    private void finishSlide(final MotionEvent event) {
        // The released guard stops an UP or CANCEL that follows a move-ended slide from reporting
        // a second time.
        if (released) {
            return;
        }
        released = true;
        beginView.setSelected(false);
        // The image snaps to its resting place at once. The animator's update listener then lays
        // it out from the last left edge back to the resting left edge over 150 ms.
        beginView.layout(beginRect.left, beginRect.top, beginRect.right, beginRect.bottom);

        if (beginImageRes > 0) {
            beginView.setImageResource(beginImageRes);
        }
        if (endImageRes > 0) {
            endView.setBackgroundResource(endImageRes);
        }
        final ObjectAnimator oa = ObjectAnimator
                .ofInt(beginView, "SlideUnlockView", currentRect.left, beginRect.left).setDuration(150);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int currentValue = (Integer) animation.getAnimatedValue();
                if (horizontal) {
                    beginView.layout(currentValue, beginRect.top, beginView.getMeasuredWidth()+currentValue,
                            beginRect.bottom);
                }
                // While the image returns, the end background is hidden whenever the image's left
                // edge is past thresholdX and shown otherwise.
                if (endView.getBackground() == null) {
                    return;
                }
                if (currentValue>thresholdX) {
                    endView.getBackground().setAlpha(0);
                } else {
                    endView.getBackground().setAlpha(255);
                }
            }
        });
        oa.start();
        // The listener is told the result right away, without waiting for the animation. It counts
        // as unlocked only when unlockProgress is above 0, so stopping exactly on the threshold
        // does not unlock.
        if (slidingListener != null) {
            slidingListener.onSlideFinished(SlideUnlockView.this,
                    unlockProgress > 0);
        }
    }

    /**
     * 设置触发的对齐线比率（相对beginView区域）。为0-1之间。默认为0.2。
     *
     * @param rate
     */
    public void setTriggerRate(float rate) {
        // Out-of-range rates are ignored. A new rate only affects thresholdX if it is set before
        // the first drag, because thresholdX is computed once.
        if (rate < 0 || rate > 1) {
            return;
        }
        triggerRate = rate;
    }

    /**
     * 获取触发的对齐线比率（相对beginView区域）。为0-1之间。默认为0.2。
     *
     */
    public float getTriggerRate() {
        return triggerRate;
    }

    public SlidingListener getSlidingListener() {
        return slidingListener;
    }

    public void setSlidingListener(SlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    public ImageView getBeginView() {
        return beginView;
    }

    public ImageView getEndView() {
        return endView;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    /**
     * 滑动监听器。
     *
     */
    public static interface SlidingListener {
        /**
         * 滑动完成。
         *
         * @param view
         *            控件。
         * @param unlocked
         *            是否解锁。
         */
        void onSlideFinished(SlideUnlockView view, boolean unlocked);

        /**
         * 滑动改变。
         *
         * @param view
         *            控件。
         * @param slideProgress
         *            滑动进度。
         * @param unlockProgress
         *            解锁幅度，为负数表示未触发解锁。
         */
        void onSlideChanged(SlideUnlockView view, float slideProgress, float unlockProgress);

        /**
         * 滑动开始。
         *
         * @param view
         *            控件。
         */
        void onSlideStart(SlideUnlockView view);
    }
}
