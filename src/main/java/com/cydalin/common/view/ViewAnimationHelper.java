/*
 * Static helpers that either start a view animation loaded from a resource, with a linear
 * interpolator, or clear a view's current animation. Null views and resource ids of zero or below
 * are ignored.
 */
package com.cydalin.common.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

public class ViewAnimationHelper {

    public static void startAnimation(View v, int animId){
        if (v == null || animId <= 0) {
            return;
        }
        Animation an = AnimationUtils.loadAnimation(v.getContext(), animId);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator replaces any interpolator set in the resource.
        an.setInterpolator(lin);
        v.startAnimation(an);
    }

    public static void stopAnimation(View v){
        if (v == null) {
            return;
        }
        v.clearAnimation();
    }
}
