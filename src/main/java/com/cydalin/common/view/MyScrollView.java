/*
 * ScrollView that takes over a touch gesture only when its own intercept logic agrees and the
 * gesture is mostly vertical, which leaves horizontal drags to child views. A GestureDetector fed
 * from onInterceptTouchEvent supplies the direction test.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 封装ScrollView，优化其与ListView等触摸焦点问题。
 *
 */
public class MyScrollView extends ScrollView {

	/**
	 * 手势监测器。
	 */
	private GestureDetector gestureDetector;



	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,
				new ScrollGestureListener());
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both parts must be true. Because of the short-circuit, the detector only receives events
		// that the superclass would already intercept.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	/**
	 * 滚动监听器。
	 *
	 */
	class ScrollGestureListener extends  GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {
			// For example, distanceY 12 and distanceX 5 count as vertical and return true. Equal
			// distances return false.
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				// 上下滑动
				return true;
			}else {
				// 左右滑动
				return false;
			}
		}

	}
}
