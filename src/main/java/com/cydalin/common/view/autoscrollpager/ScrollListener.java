package com.cydalin.common.view.autoscrollpager;

/**
 * 监听器接口类
 *
 * 监听AutoScrollViewPager内部的状态改变
 *
 */
public interface ScrollListener {
}
