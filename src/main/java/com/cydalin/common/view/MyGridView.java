/*
 * Grid view that measures its height with an AT_MOST spec of a very large size instead of its
 * parent's limit, so it reports the full height of all its rows rather than scrolling, as when
 * placed inside a ScrollView.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 封装GridView，主要用于在ScrollView中使用GridView。
 *
 */

public class MyGridView extends GridView {
    /**
     * 是否展开。
     */
    public boolean expanded = true;

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGridView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以AT_MOST模式和最大尺寸测量高度，使内容全部展开
        int expandHeightSpec = MeasureSpec.makeMeasureSpec(
                (1 << 29) - 1, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged; only the height limit is replaced.
        super.onMeasure(widthMeasureSpec, expandHeightSpec);
    }
}
