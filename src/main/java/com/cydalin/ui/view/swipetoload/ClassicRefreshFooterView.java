/*
 * Footer view that SwipeToLoadLayout shows while loading more. The spinning animation is loaded
 * once in the constructor, and the image and its container are looked up after inflation.
 * onLoadMore starts the animation and shows the container. onComplete and onReset only stop the
 * animation.
 */
package com.cydalin.ui.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.cydalin.spotmau.R;

public class ClassicRefreshFooterView extends SwipeLoadMoreFooterLayout {

    private ImageView loadingImage;
    private View loadingContainer;
    /**
     * Loaded once in the constructor and reused on every onLoadMore, so repeated loads do not
     * reload the animation resource.
     */
    private Animation loadingAnimation;
    public ClassicRefreshFooterView(Context context) {
        this(context, null);
    }

    public ClassicRefreshFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These fields stay null until inflation finishes, so onLoadMore, onComplete and onReset
        // must not run before this point.
        loadingImage = (ImageView) findViewById(R.id.imv_loading);
        loadingContainer = findViewById(R.id.layout_loading_container);
    }

    @Override
    public void onLoadMore() {
        loadingImage.startAnimation(loadingAnimation);
        // The container is made visible here, and neither onComplete nor onReset hides it again.
        loadingContainer.setVisibility(View.VISIBLE);
    }



    @Override
    public void onComplete() {
        loadingImage.clearAnimation();
    }

    @Override
    public void onReset() {
        loadingImage.clearAnimation();
    }
}
