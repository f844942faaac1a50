/*
 * Shows a single curtain panel that slides horizontally in proportion to progress, animated over
 * one second from the last finished status. An openOrientation flag, read from the XML attribute
 * or set in code, inverts progress to 100 - progress and reverses the slide direction. The
 * animation listener records the new status and hides the panel at 0. setOffline shows the offline
 * image and forces the next update through.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * 文件描述：单窗帘状态显示
 */

public class CurtainSingleView extends LinearLayout {
    public CurtainSingleView(Context context) {
        super(context);
        initViews();
    }

    public CurtainSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the attribute; the one-argument constructor keeps
        // openOrientation false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.Curtain_single);
        if (typedArray.hasValue(0)){
            openOrientation = typedArray.getBoolean(0,false);
        }
        typedArray.recycle();
        initViews();
    }

    private boolean openOrientation = false;

    private ImageView backgroundView;
    private ImageView scrollView;
    private void initViews(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_single,this);
        backgroundView = (ImageView) view.findViewById(R.id.img_curtain_single_bg);
        scrollView = (ImageView) view.findViewById(R.id.img_curtain_single_scroll);
    }

    private int curtainStatus = 0;
    private boolean offline = false;

    public void updateCurtainStatus(int progress) {
        Logs.debug("CurtainSingleView", "updateCurtainStatus:" + progress);
        // Example: with openOrientation, progress 30 becomes 70 and slides to -70/135. Progress
        // 100 becomes 0 and hides the panel. curtainStatus stores the inverted value.
        if (openOrientation){
            progress = 100 - progress;
        }
        if (progress == curtainStatus && !offline)return;
        offline = false;

        scrollView.setVisibility(VISIBLE);
        backgroundView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_lr_scroll_bg));
        scrollView.clearAnimation();
        animateCurtain(openOrientation, progress);
    }

    /**
     * Does not redraw, and curtainStatus stays in the previous orientation's terms until the next
     * update.
     */
    public void setOpenOrientation(boolean orientation){
        this.openOrientation = orientation;
    }

    private void animateCurtain(final boolean isUp, final int progress) {
        // Offsets are fractions of the panel's width: progress / 135, so 100 moves it about 0.74
        // of its width; negative when isUp is true.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  isUp ? -1 * (curtainStatus / 135f) : 1 * (curtainStatus / 135f),
                Animation.RELATIVE_TO_SELF, isUp ? -1 * (progress / 135f) : 1 * (progress / 135f),
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        ta.setDuration(1000);
        // fillAfter keeps the panel drawn at the end offset, since the animation does not move the
        // view.
        ta.setFillAfter(true);

        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logs.debug("CurtainSingleView", "onAnimationEnd:progress=" + progress);
                // A cleared animation still ends, after the next one has started: it changes nothing.
                if (animation != scrollView.getAnimation()) return;
                // At 0 the panel is hidden and the closed image is shown.
                if (progress == 0){
                    scrollView.setVisibility(GONE);
                    backgroundView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_lr_close));
                }
                curtainStatus = progress;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scrollView.startAnimation(ta);
    }

    public void setCurtainStatus(int progress) {
        updateCurtainStatus(progress);
    }

    public void setOffline(){
        offline = true;
        scrollView.clearAnimation();
        scrollView.setVisibility(GONE);
        backgroundView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_lr_offline));
    }
}
