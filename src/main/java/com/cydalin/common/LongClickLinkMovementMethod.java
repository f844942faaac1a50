/*
 * Extends link handling in a TextView: a touch release that no link consumes triggers a long click
 * on the target view.
 */
package com.cydalin.common;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LongClickLinkMovementMethod extends LinkMovementMethod {

    private View targetView;

    public LongClickLinkMovementMethod(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        boolean result = super.onTouchEvent(textView, spannable, motionEvent);
        // Returns false when the target is null; otherwise reports whether the long click was
        // handled.
        if (!result && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            return targetView != null && targetView.performLongClick();
        }
        return result;
    }
}
