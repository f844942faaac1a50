/*
 * Shows a left/right curtain: two panel images slide apart horizontally, in proportion to
 * progress, over one second, starting from the last finished status. updateCurtainStatus starts
 * both animations. The right panel's listener then records the new status and, at 0, hides the
 * panels and shows the closed background. setOffline cancels the animations, shows the offline
 * image and forces the next update through.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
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
 * 文件描述：左右开窗帘状态显示
 */

public class CurtainLRView extends LinearLayout {
    public CurtainLRView(Context context) {
        super(context);
        initViews();
    }

    public CurtainLRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CurtainLRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private ImageView backgroundView;
    private ImageView scrollLeftView;
    private ImageView scrollRightView;
    private void initViews(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_lr,this);
        backgroundView = (ImageView) view.findViewById(R.id.img_curtain_lr_bg);
        scrollLeftView = (ImageView) view.findViewById(R.id.img_curtain_lr_scroll_left);
        scrollRightView = (ImageView) view.findViewById(R.id.img_curtain_lr_scroll_right);
    }

    /**
     * The progress whose animation last finished; the next animation starts from here.
     */
    private int curtainStatus = 0;
    private boolean offline = false;

    public void updateCurtainStatus(final int progress) {
        Logs.debug("CurtainLRView", "updateCurtainStatus:" + progress);
        // A repeated value is ignored, except after setOffline. The check uses the finished status,
        // so a value set during an animation toward it restarts the animation.
        if (progress == curtainStatus && !offline)return;
        offline = false;

        scrollLeftView.setVisibility(VISIBLE);
        scrollRightView.setVisibility(VISIBLE);
        // Restores the sliding background in case the closed or offline image is showing.
        backgroundView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_lr_scroll_bg));
        // Cleared first, so the new animation replaces any running one.
        scrollLeftView.clearAnimation();
        scrollRightView.clearAnimation();
        animateCurtain(true, progress);
        animateCurtain(false, progress);
    }

    private void animateCurtain(final boolean isLeft, final int progress) {
        // Offsets are fractions of each panel's own width: progress / 150, so 100 moves a panel
        // two thirds of its width. Left panels go negative and right panels positive. Example:
        // from 0 to 60, the left panel goes 0 to -0.4.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  isLeft ? -1 * (curtainStatus / 150f) : 1 * (curtainStatus / 150f),
                Animation.RELATIVE_TO_SELF, isLeft ? -1 * (progress / 150f) : 1 * (progress / 150f),
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        ta.setDuration(1000);
        // A TranslateAnimation does not move the view itself, so fillAfter keeps the panel drawn
        // at its end offset.
        ta.setFillAfter(true);

        // Only the right panel's animation gets a listener; both last 1000 ms, so it records the
        // status for the pair.
        if (isLeft){
            scrollLeftView.startAnimation(ta);
        }else {
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logs.debug("CurtainLRView", "onAnimationEnd:progress=" + progress);
                    // A cleared animation still ends, after the next one has started: it changes
                    // nothing.
                    if (animation != scrollRightView.getAnimation()) return;
                    // At 0 the panels are hidden and the closed image is shown instead of leaving
                    // the panels at zero offset.
                    if (progress == 0){
                        scrollLeftView.setVisibility(GONE);
                        scrollRightView.setVisibility(GONE);
                        backgroundView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_lr_close));
                    }
                    curtainStatus = progress;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scrollRightView.startAnimation(ta);
        }

    }

    public void setCurtainStatus(int progress) {
        updateCurtainStatus(progress);
    }

    /**
     * curtainStatus is left as it was, so the next update animates from the last finished status.
     */
    public void setOffline(){
        offline = true;
        scrollLeftView.clearAnimation();
        scrollRightView.clearAnimation();
        scrollLeftView.setVisibility(GONE);
        scrollRightView.setVisibility(GONE);
        backgroundView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_lr_offline));
    }
}
