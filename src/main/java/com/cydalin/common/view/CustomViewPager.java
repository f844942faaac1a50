/*
 * A ViewPager whose touch handling can be switched off, with its other behaviour left as
 * inherited.
 */
package com.cydalin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean pageFlingEnabled = true;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning false in both methods means the pager neither intercepts
        // touches from its children nor consumes them itself, so swiping between pages stops.
        if (pageFlingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Child views still receive their events while the flag is off.
        if (pageFlingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPageFlingEnabled(boolean enabled) {
        pageFlingEnabled = enabled;
    }
}
