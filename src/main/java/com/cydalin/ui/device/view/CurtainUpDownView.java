/*
 * Shows an up/down curtain: statusImageView slides upward in proportion to progress, animated over
 * one second from the last finished status. The animation listener records the new status and, at
 * 0, hides statusLayout and switches the top image to the closed one. setOffline cancels the
 * animation, hides the layout and shows the offline image. It also forces the next update through.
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
import android.widget.RelativeLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * 文件描述：上下窗帘状态显示
 */

public class CurtainUpDownView extends LinearLayout {
    public CurtainUpDownView(Context context) {
        super(context);
        initViews();
    }

    public CurtainUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CurtainUpDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private ImageView topImageView;
    private ImageView statusImageView;
    private RelativeLayout statusLayout;
    private void initViews(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_up_down,this);
        topImageView = (ImageView) view.findViewById(R.id.img_status_top);
        statusImageView = (ImageView) view.findViewById(R.id.img_status);
        statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
    }

    /**
     * The progress whose animation last finished, and the start of the next; offline lets a
     * repeated value through once after setOffline.
     */
    private int curtainStatus = 0;
    private boolean offline = false;

    public void updateCurtainStatus(int progress) {
        Logs.debug("CurtainUpDownView", "updateCurtainStatus:" + progress);
        // The check uses the finished status, so repeating a value during an animation toward it
        // restarts the animation.
        if (progress == curtainStatus && !offline)return;
        offline = false;

        statusLayout.setVisibility(VISIBLE);
        // Switches back to the open image in case the closed or offline one is showing.
        topImageView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_up_down_open));
        statusImageView.clearAnimation();
        animateCurtain(progress);
    }

    private void animateCurtain(final int progress) {
        // Vertical offsets are fractions of the image's height: progress / 130, upward. Example:
        // from 0 to 50, the image goes 0 to about -0.385.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,  0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1 * (curtainStatus / 130f),
                Animation.RELATIVE_TO_SELF, -1 * (progress / 130f)
        );
        ta.setDuration(1000);
        // fillAfter keeps the image drawn at its end offset, since the animation does not move the
        // view.
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logs.debug("CurtainUpDownView", "onAnimationEnd:progress=" + progress);
                // A cleared animation still ends, after the next one has started: it changes nothing.
                if (animation != statusImageView.getAnimation()) return;
                // At 0 the whole status layout is hidden and the closed image is shown.
                if (progress == 0){
                    statusLayout.setVisibility(GONE);
                    topImageView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_up_down_close));
                }
                curtainStatus = progress;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        statusImageView.startAnimation(ta);
    }

    public void setCurtainStatus(int progress) {
        updateCurtainStatus(progress);
    }

    /**
     * curtainStatus is left as it was, so the next update animates from the last finished status.
     */
    public void setOffline(){
        offline = true;
        statusImageView.clearAnimation();
        statusLayout.setVisibility(GONE);
        topImageView.setImageResource(ResourceUtil.getAttrResId(getContext(), R.attr.curtain_up_down_offline));

    }
}
