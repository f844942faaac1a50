/*
 * List view that replaces its parent's height limit with a very large AT_MOST spec, so it measures
 * to the full height of all its rows instead of scrolling, as when nested in a ScrollView. Width
 * is measured as given.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context,
                      AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以AT_MOST模式和最大尺寸测量高度，使内容全部展开
        int expandHeightSpec = MeasureSpec.makeMeasureSpec(
                (1 << 29) - 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandHeightSpec);
    }
}
