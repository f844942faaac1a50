/*
 * A ViewPager whose page-change animation length can be tuned. At construction it replaces
 * ViewPager's private mScroller field through reflection with a DurationScroller built on
 * ViewPager's own interpolator, and setScrollDurationFactor forwards to that scroller.
 */
package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.cydalin.common.log.Logs;

import java.lang.reflect.Field;

/**
 * 改进的ViewPager
 * 
 */
public class EnhancedViewPager extends ViewPager {

    // 自定义轮播滚动速度的滚动器
    private DurationScroller scroller;

    public EnhancedViewPager(Context context) {
        this(context, null);
    }

    public EnhancedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * 初始化一个新的滚动器以替换原来的滚动器
     */
    private void initScroller() {
        try {
            //修改mScroller属性
            Field sScroller_field = ViewPager.class.getDeclaredField("mScroller");
            sScroller_field.setAccessible(true);
            //获取插值器
            Field sInterpolator_field = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator_field.setAccessible(true);
            //自定义滚动器
            scroller = new DurationScroller(getContext(), (Interpolator) sInterpolator_field.get(null));
            sScroller_field.set(this, scroller);
        } catch (Exception e) {
            // When reflection fails the error is logged, the default scroller stays in place and
            // the scroller field is left null.
            Logs.error(e.getMessage());
        }
    }

    /**
     * 设置滚动时间长度的因子
     * 传入更大的因子可以延长该滚动时间，更小的则反之。
     */
    public void setScrollDurationFactor(float millisecond) {
        //设置动画时间因子
        scroller.setDurationFactor(millisecond);
    }
}
