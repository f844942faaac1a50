/*
 * Contract for producing the set of animators to run on a given view.
 */
package com.cydalin.ui.view.adapter.animation;

import android.animation.Animator;
import android.view.View;

public interface AnimatorProvider {
    Animator[] createAnimators(View view);
}
