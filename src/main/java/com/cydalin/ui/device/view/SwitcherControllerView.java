/*
 * Shows up to three light toggles, a night-light toggle and a horizontal slider, and reports what
 * the user does to a SwitcherControlListener. Tapping a toggle flips its selected state and passes
 * the new state on. setLightState and setNightLightState only change how a toggle looks, and a
 * null state disables it. The slider is driven by onTouchEvent, using screen-space bounds that
 * onLayout captures once. A press must land in an enlarged box around the knob, a move drags the
 * knob along the background, and a release animates it back to its rest position, calling
 * onSlideChecked only if the knob was dragged far enough.
 */
package com.cydalin.ui.device.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * 开关详情控制视图
 */
public class SwitcherControllerView extends LinearLayout implements View.OnClickListener {

    /** 开关1状态 */
    private TextView light1View;

    /** 开关2状态 */
    private TextView light2View;

    /** 开关3状态 */
    private TextView light3View;

    /** 夜灯状态 */
    private TextView nightLightView;

    /** 滑动区域 */
    private LinearLayout slideLayout;

    /** 滑动背景 */
    private ImageView slideBg;

    /** 滑动区域中心 */
    private ImageView slideCenter;

    /** 滑动区域控制器 */
    private ImageView slideController;

    /** 灯光控制监听器 */
    private SwitcherControlListener controlListener;

    /** 是否正在播放回弹动画 */
    private boolean animating;

    /**
     * Screen-space bounds of the slider background from getGlobalVisibleRect, which matches the
     * raw touch coordinates used in onTouchEvent; being non-null also marks that the one-time
     * measurement in onLayout has been done.
     */
    private Rect slideBgRect;

    /** 滑动控制器的触摸区域 */
    private Rect controllerRect;

    /** 按键触屏X坐标 */
    private float touchX;

    /** 滑动区域控制器中心X坐标 */
    private float centerX;

    /**
     * Each constructor inflates and binds the children right after super, so the view fields are
     * set before any public setter can be called.
     */
    public SwitcherControllerView(Context context) {
        super(context);
        initViews(context);
    }

    public SwitcherControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SwitcherControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Measures only on the first layout; later passes keep the first rects even if the view
        // moves, so the slider's touch geometry is fixed from then on.
        if (slideBgRect != null)
            return;

        slideBgRect = new Rect();
        slideBg.getGlobalVisibleRect(slideBgRect);

        controllerRect = new Rect();
        slideController.getGlobalVisibleRect(controllerRect);

        int padding = ResourceUtil.getDimension(R.dimen.switcher_detail_controller_slide_height);
        // Rest position of the knob as an offset from the background's left edge, in the same
        // units as touchX after the clamping in onTouchEvent. The release animation returns here,
        // and the selection threshold is scaled from it.
        centerX = controllerRect.left - slideBgRect.left;

        // Grows the knob's hit box by the slide height on every side. For example, a knob at
        // 100..160 with a padding of 20 accepts presses from 80 to 180, so a finger slightly off
        // the knob still starts a drag.
        controllerRect.left -= padding;
        controllerRect.top -= padding;
        controllerRect.right += padding;
        controllerRect.bottom += padding;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_switcher_detail_controller, this);
        setOrientation(LinearLayout.VERTICAL);

        light1View = (TextView) findViewById(R.id.tv_switcher_controller_light_1);
        light2View = (TextView) findViewById(R.id.tv_switcher_controller_light_2);
        light3View = (TextView) findViewById(R.id.tv_switcher_controller_light_3);
        nightLightView = (TextView) findViewById(R.id.tv_switcher_controller_night_light);

        light1View.setOnClickListener(this);
        light2View.setOnClickListener(this);
        light3View.setOnClickListener(this);
        nightLightView.setOnClickListener(this);

        // Gives the three switches default labels made of the shared label text followed by 1, 2
        // or 3, written to indices 0, 1 and 2.
        for (int i = 1; i < 4; i++) {
            setSwitcherName(i - 1, ResourceUtil.getString(R.string.switch_controller_light_normal) + i);
        }

        slideLayout = (LinearLayout) findViewById(R.id.ll_switcher_slide_layout);

        slideBg = (ImageView) findViewById(R.id.iv_switcher_slider_bg);
        slideCenter = (ImageView) findViewById(R.id.iv_switcher_slider_center);
        slideController = (ImageView) findViewById(R.id.iv_switcher_slider_controller);
    }

    /**
     * 设置开关的可见性和夜灯开关
     *
     * @param night 是否拥有夜灯开关
     * @param light 开关数量
     * @param slide 是否显示滑动区域
     */
    public void setLightsVisible(boolean night, int light, boolean slide) {
        // Counts outside 1..3 return before anything is changed, so the night light and slider
        // visibility are also left as they are.
        if (light < 1 || light > 3) {
            return;
        }

        // The cases fall through on purpose: a count of 1 sets the outlet icon and hides switches
        // 2 and 3, a count of 2 hides only switch 3, and a count of 3 changes nothing. Views are
        // only ever hidden here, never shown again.
        switch (light) {
            case 1:
                // 单开时使用插座开关图标
                light1View.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.select_outlet_switch, 0, 0);
                light2View.setVisibility(GONE);
            case 2:
                // 隐藏第三个开关
                light3View.setVisibility(GONE);
            default:
                break;
        }

        if (!night) {
            nightLightView.setVisibility(GONE);
        }

        if (!slide) {
            slideLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置名称
     */
    public void setSwitcherName(int index, String name) {
        // Indices outside 0..2 are ignored; the same 0-based index is used by setLightState and by
        // onLightChecked.
        switch (index) {
            case 0:
                light1View.setText(name);
                break;

            case 1:
                light2View.setText(name);
                break;

            case 2:
                light3View.setText(name);
                break;

            default:
                break;
        }
    }

    /**
     * 设置开关状态
     */
    public void setLightState(int index, Boolean checked) {
        // A null state marks the switch unknown by disabling it; a non-null state enables it again
        // and sets its selected look. Unlike onClick, this never calls the listener, so pushing
        // device state does not echo back as a user action.
        switch (index) {
            case 0:
                if (checked == null) {
                    light1View.setEnabled(false);
                } else {

                    light1View.setEnabled(true);
                    light1View.setSelected(checked);
                }
                break;

            case 1:
                if (checked == null) {
                    light2View.setEnabled(false);
                } else {

                    light2View.setEnabled(true);
                    light2View.setSelected(checked);
                }

                break;

            case 2:
                if (checked == null) {
                    light3View.setEnabled(false);
                } else {

                    light3View.setEnabled(true);
                    light3View.setSelected(checked);
                }

                break;

            default:
                break;
        }
    }

    /**
     * 设置夜灯状态
     */
    public void setNightLightState(Boolean checked) {
        // Same null-means-disabled rule as setLightState, for the night light; it does not notify
        // the listener.
        if (checked == null) {
            nightLightView.setEnabled(false);
        } else {
            nightLightView.setEnabled(true);
            nightLightView.setSelected(checked);
        }
    }

    /**
     * 设置监听器
     */
    public void setOnSwitcherControllListener(SwitcherControlListener listener) {
        this.controlListener = listener;
    }

    /**
     * Runs on release or cancel and slides the knob back to centerX.
     */
    private void settleSlider() {
        Logs.error("1718", "mCenterX == " + centerX);
        // The duration grows with the distance left to travel, measured against centerX. With
        // centerX 100, a knob released at 200 takes 500 ms and one at 150 takes 250 ms.
        slideController.animate()
                .x(centerX)
                .setDuration((long) (500 * Math.abs(touchX - centerX) / centerX))
                .setInterpolator(new LinearInterpolator())
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The knob is still selected only if the last move passed the threshold,
                        // so a short drag returns without a callback. The reported state is true
                        // when the knob was released to the left of its rest position.
                        if (slideController.isSelected()) {
                            if (controlListener != null) {
                                controlListener.onSlideChecked(centerX - touchX > 0);
                            }
                        }
                        // The three views are deselected together here, after the check above has
                        // read the knob's state, because their drawable states track the same
                        // threshold. The animating flag blocks new presses until onAnimationEnd
                        // clears it.
                        animating = true;
                        slideController.setSelected(false);
                        slideBg.setSelected(false);
                        slideCenter.setSelected(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchX keeps the position from the last MOVE event, and settleSlider uses that value for
        // both the duration and the direction.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settleSlider();
                break;

            case MotionEvent.ACTION_DOWN:

                // Returning true on DOWN takes over the gesture so that the MOVE and UP events
                // come here. Presses during the return animation, or outside the enlarged knob
                // box, go to the default handling instead.
                if (animating) {
                    return super.onTouchEvent(event);
                }

                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                if (!controllerRect.contains(rawX, rawY)) {
                    return super.onTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Converts the raw x into an offset from the background's left edge and clamps it
                // so the knob stays on the track. With a background from 50 to 350 and a 60 px
                // knob, raw 30 becomes 0, raw 320 (beyond 290) becomes 240, and raw 200 becomes
                // 150.
                this.touchX = event.getRawX();

                if (touchX < slideBgRect.left) { // 左重合
                    touchX = 0;
                } else if (touchX > slideBgRect.right - slideController.getWidth()) { // 右重合
                    touchX = slideBg.getWidth() - slideController.getWidth();
                } else {
                    touchX -= slideBgRect.left;
                }

                slideController.setX(touchX);

                // The knob counts as triggered once it is more than 70 percent of centerX away
                // from rest. For example, with centerX 120 the limit is 84, so touchX 30 (90 away)
                // selects and touchX 60 (60 away) does not. The selected flags are only changed
                // when they need to flip.
                if (Math.abs(touchX - centerX) > centerX * 0.7) {
                    if (!slideController.isSelected()) {
                        slideController.setSelected(true);
                        slideBg.setSelected(true);
                        slideCenter.setSelected(true);
                    }
                } else if (slideController.isSelected()) {
                    slideController.setSelected(false);
                    slideBg.setSelected(false);
                    slideCenter.setSelected(false);
                }

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each toggle flips its own selected state first and then reports the new value, so the
        // listener sees the state the user now sees. The light indices are 0 to 2.
        switch (v.getId()) {
            case R.id.tv_switcher_controller_light_1:
                light1View.setSelected(!light1View.isSelected());
                if (controlListener != null) {
                    controlListener.onLightChecked(0, light1View.isSelected());
                }
                break;

            case R.id.tv_switcher_controller_light_2:
                light2View.setSelected(!light2View.isSelected());
                if (controlListener != null) {
                    controlListener.onLightChecked(1, light2View.isSelected());
                }

                break;

            case R.id.tv_switcher_controller_light_3:
                light3View.setSelected(!light3View.isSelected());
                if (controlListener != null) {
                    controlListener.onLightChecked(2, light3View.isSelected());
                }
                break;

            case R.id.tv_switcher_controller_night_light:
                nightLightView.setSelected(!nightLightView.isSelected());
                if (controlListener != null) {
                    controlListener.onNightLightChecked(nightLightView.isSelected());
                }
                break;

            default:
                break;
        }
    }

    /**
     * 开关控制接口
     */
    public static interface SwitcherControlListener {

        /**
         * 灯光开关回调
         *
         * @param index 下标 [0-2]
         * @param state 状态
         */
        public void onLightChecked(int index, boolean state);


        /**
         * 夜灯开关回调
         *
         * @param state 是否被点击
         */
        public void onNightLightChecked(boolean state);

        /**
         * Called only from settleSlider, when the knob was dragged past the threshold; state is
         * true when the knob was released left of its rest position.
         */
        public void onSlideChecked(boolean state);
    }
}
