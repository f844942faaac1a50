/*
 * SwipeToLoadLayout whose gesture interception can be switched off at runtime. While touchAble is
 * false, onInterceptTouchEvent answers false, so the layout never takes over touch streams from
 * its children.
 */
package com.cydalin.ui.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

public class CustomSwipeToLoadLayout extends SwipeToLoadLayout {

    /**
     * Starts true, so the layout behaves like its base class until setTouchAble(false) is called.
     */
    private boolean touchAble = true;
    public CustomSwipeToLoadLayout(Context context) {
        super(context);
    }

    public CustomSwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchAble(boolean enabled) {
        touchAble = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the base logic is skipped entirely and events go to the child views.
        if(touchAble)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }
}
