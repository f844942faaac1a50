package com.cydalin.ui.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.cydalin.spotmau.R;

public class ClassicRefreshHeaderView extends SwipeRefreshHeaderLayout {

    private ImageView loadingImage;
    private View loadingContainer;

    private Animation loadingAnimation;

    /**
     * Lets repeated onPrepare or onRefresh calls start the animation only once, until onComplete
     * or onReset resets it.
     */
    private boolean refreshing = false;

    private ViewGroup customContainer;

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingContainer = findViewById(R.id.layout_loading_container);
        loadingImage = (ImageView) findViewById(R.id.imv_loading);
        // The layout must provide a ViewGroup with this id, or the cast fails and setCustomView
        // cannot work.
        customContainer = (ViewGroup) findViewById(R.id.layout_custom_container);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {

    }

    @Override
    public void onPrepare() {
        startLoading();
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    private void startLoading() {
        // Both onPrepare and onRefresh end up here. A second call while running is ignored, so the
        // animation is not restarted from its first frame.
        if (refreshing) {
            return;
        }
        refreshing = true;
        loadingContainer.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }


    private void stopLoading() {
        // Clearing the flag lets the next onPrepare or onRefresh start again. The container is left visible.
        refreshing = false;
        loadingImage.clearAnimation();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        stopLoading();
    }

    @Override
    public void onReset() {
        stopLoading();
    }

    public void setCustomView(View view) {
        // Any earlier custom view is always dropped. Null leaves the container empty and hidden.
        customContainer.removeAllViews();
        if(view != null) {
            customContainer.addView(view);
            customContainer.setVisibility(VISIBLE);
        } else {
            customContainer.setVisibility(GONE);
        }
    }
}
