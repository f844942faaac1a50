/*
 * LinearLayoutManager whose vertical scrolling can be switched off while it runs. The flag starts
 * true, so it acts like its parent until setVerticalScrollEnabled(false) is called.
 */
package com.cydalin.ui.asr.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * 可关闭纵向滚动的 LinearLayoutManager
 */
public class CustomLayoutManager extends LinearLayoutManager {
    private boolean verticalScrollEnabled = true;

    public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * RecyclerView asks this before any vertical scroll, so returning false blocks it.
     */
    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled;
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }


}
