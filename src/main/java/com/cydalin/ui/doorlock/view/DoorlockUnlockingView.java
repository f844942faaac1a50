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

public class DoorlockUnlockingView extends RelativeLayout {
    private LayoutAnimationController animController;
    private List<Integer> imgList = new ArrayList<Integer>();

    private boolean idle = true;

    public DoorlockUnlockingView(Context context) {
        this(context, null);
    }

    public DoorlockUnlockingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoorlockUnlockingView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initAnimation();
        addImages();
    }

    private void initAnimation() {
        Animation fadeAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_doorlock_unlocking_fade_in);
        animController = new LayoutAnimationController(fadeAnim);
        animController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // A delay of 1.0 means each child starts one full animation duration after the previous
        // one, so the images appear in turn.
        animController.setDelay(1.0f);

        setLayoutAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logs.debug(DoorlockUnlockingView.class.getSimpleName(),
                        "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Restarting on each end makes the animation loop. stopAnimation only clears the
                // flag, so the current pass still finishes.
                if (!idle) {
                    startAnimation();
                }
            }
        });
    }

    public void startAnimation() {
        idle = false;
        setVisibility(VISIBLE);
        // The controller is attached only on the first start.
        if (getLayoutAnimation() == null) {
            setLayoutAnimation(animController);
        }
        startLayoutAnimation();
    }

    public void stopAnimation() {
        idle = true;
    }

    /**
     * Null or empty arrays are ignored. Otherwise the resource list is rebuilt from the array and
     * one image view is added for each entry.
     */
    public void setListImg(int[] array) {
        if (array == null || array.length <= 0) {
            return;
        }

        if (null == imgList) {
            imgList = new ArrayList<Integer>();
        } else {
            imgList.clear();
        }

        for (int i : array) {
            imgList.add(Integer.valueOf(i));
        }
        addImages();
    }

    private void addImages() {
        // Each image is centred horizontally with wrap-content size, so in this RelativeLayout
        // they overlap. During construction the list is still empty, so init adds no images.
        for (int i = 0; i < imgList.size(); i++) {
            ImageView img = new ImageView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img.setImageResource(imgList.get(i).intValue());
            addView(img, lp);
        }
    }
}
