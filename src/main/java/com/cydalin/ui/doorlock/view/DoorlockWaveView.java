/*
 * Shows horizontally centred images that fade in one after another and keep replaying. All
 * constructors end in initView, which prepares the fade-in layout animation and adds images. The
 * id list starts empty, so the images actually arrive through setListImg. showWithAnimation starts
 * the animation, and the end listener replays it each time while hidden is false, which produces
 * the looping wave.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * (逐个淡入显示的波纹图片视图)
 */

public class DoorlockWaveView extends RelativeLayout{

    /**
     * Drawable resource ids, one ImageView per id in this order; with ORDER_NORMAL the first id
     * added fades in first.
     */
    private List<Integer> imageids=new ArrayList<>();
    /**
     * Starts true and is cleared by showWithAnimation; the end listener checks it to decide
     * whether to replay.
     */
    private boolean hidden = true;

    public DoorlockWaveView(Context context) {
        this(context,null);
    }

    public DoorlockWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorlockWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        initAnimation();
        addWaveImages();
    }

    private LayoutAnimationController animationController;

    private void initAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_fade_in);
        animationController = new LayoutAnimationController(animation);
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The delay is a fraction of the animation duration, so 1.0 starts each child only when
        // the previous one has finished; with three images the last begins after two full
        // durations.
        animationController.setDelay(1.0f);// 设置控制器显示延迟
        this.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logs.debug("UnlockLoadingView","onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 显示后循环播放
                if (!hidden) {
                    showWithAnimation();
                }
            }
        });
    }

    public void showWithAnimation() {
        hidden = false;
        setVisibility(VISIBLE);
        // The controller is installed on the first show only; later calls restart the same
        // animation.
        if (getLayoutAnimation() == null) {
            setLayoutAnimation(animationController);
        }
        startLayoutAnimation();
    }

    public void setListImg(int[] resIds){
       // A null or empty array is ignored and leaves the current ids and images unchanged.
       if (resIds!=null && resIds.length>0){
            if (imageids==null){
                imageids=new ArrayList<>();
            }
           imageids.clear();
           for (int id:resIds) {
               imageids.add(id);
           }
           addWaveImages();
        }
    }

    /**
     * Appends one centred, wrap-content ImageView per stored id after any children already
     * present.
     */
    private void addWaveImages(){
        for (int i = 0; i < imageids.size(); i++) {
            ImageView imageView=new ImageView(getContext());
            LayoutParams param=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            param.addRule(CENTER_HORIZONTAL);
            imageView.setImageResource(imageids.get(i));
            RelativeLayout.LayoutParams para =param;
            addView(imageView,para);
        }
    }
}
