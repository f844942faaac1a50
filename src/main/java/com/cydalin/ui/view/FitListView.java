/*
 * Makes a list view measure itself to the full height of all its rows instead of scrolling, so it
 * can sit inside another scrolling container. It also drops focusability on each measure pass.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView Wrap 内部容器的起始位置的focus
 */
public class FitListView extends ListView {


    public static final String TAG = "FitListView";
    public FitListView(Context context) {
        super(context);
    }

    public FitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FitListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 占满剩余空间
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // 不给起始位置获取焦点
        setFocusable(false);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
