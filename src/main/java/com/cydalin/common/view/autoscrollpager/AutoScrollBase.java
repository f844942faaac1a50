package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the auto-scrolling pager: the page click listener it reports to.
 */
public abstract class AutoScrollBase extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Told which page (by data position) was clicked.
     */
    OnItemClickListener onPageClickListener;

    public AutoScrollBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onPageClickListener = listener;
    }
}
