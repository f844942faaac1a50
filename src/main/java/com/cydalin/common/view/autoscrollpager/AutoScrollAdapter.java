/*
 * Base for item data in the auto-scrolling pager: each item is inflated from getLayoutId, getCount
 * gives how many to inflate, and bindView fills a view for a data index.
 */
package com.cydalin.common.view.autoscrollpager;

import android.view.View;

/**
 * 自定义的item数据适配器
 *
 * AutoScrollViewPager的adapter
 */
public abstract class AutoScrollAdapter {

    private int position;
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    //获取item的布局id
    public abstract int getLayoutId();

    //获取item条数
    public abstract int getCount();

    //绑定item view 和 数据
    public abstract void bindView(View view, int position);
}
