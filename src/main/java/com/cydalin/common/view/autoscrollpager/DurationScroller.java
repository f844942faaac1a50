package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scroll duration is the requested one times a factor, so page changes can be
 * made slower (factor above 1) or faster.
 */
public class DurationScroller extends Scroller {

    private float durationFactor = 1.0f;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationFactor(float factor) {
        this.durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
