// Stand-in for com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout (swipetoloadlayout 1.0.4, not served by a registry).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The refresh header of a {@link SwipeToLoadLayout}. The layout calls these triggers as the user
 * pulls down; subclasses override the ones they need.
 */
public class SwipeRefreshHeaderLayout extends FrameLayout {

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onPrepare() {
    }

    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    public void onRelease() {
    }

    public void onRefresh() {
    }

    public void onComplete() {
    }

    public void onReset() {
    }
}
