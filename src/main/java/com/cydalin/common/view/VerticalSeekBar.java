/*
 * SeekBar shown vertically, with its value increasing upward. Measurement and size changes reach
 * SeekBar with width and height swapped, and drawing rotates the canvas by -90 degrees and shifts
 * it, so the stock horizontal drawing appears upright. Touch handling maps the Y coordinate to
 * progress through updateProgressFromTouch. When inScrollingContainer is set, tracking starts only
 * after the finger moves past touchSlop vertically.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	/**
	 * 最小的偏移
	 */
	private int touchSlop;
	/**
	 * 是否正在跟踪拖动
	 */
	private boolean tracking;
	/**
	 * 触屏Y轴的位置
	 */
	private float touchStartY;



	/**
	 * 是否滚动容器的子控件
	 */
	private boolean inScrollingContainer = false;

	public boolean isInScrollingContainer() {
		return inScrollingContainer;
	}

	public void setInScrollingContainer(boolean isInScrollingContainer) {
		this.inScrollingContainer = isInScrollingContainer;
	}



	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are passed swapped, matching the sideways geometry that SeekBar draws
		// in.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// SeekBar measures with swapped specs, and its resulting dimensions are then swapped back
		// for this view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 degree turn, shifting by the height moves the drawing back into the
		// visible area.
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Inside a scrolling parent, the down event only records its start Y, so the
				// parent can still scroll if the finger moves away.
				if (isInScrollingContainer()) {
					touchStartY = event.getY();
				} else {
					setPressed(true);
					invalidate();
					startTracking(); //开启Tracking
					updateProgressFromTouch(event); //更新进度
					disallowParentIntercept(); //父布局不再拦截
					// Repeats the swapped size change with the current size after each progress
					// update, as the other touch branches and setProgress do.
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tracking) {
					updateProgressFromTouch(event);
					stopTracking();
					setPressed(false);
				} else {
					// A tap that never passed the slop threshold still sets progress once, from
					// the position of the release.
					startTracking();
					updateProgressFromTouch(event);
					stopTracking();
				}
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (tracking) {
					updateProgressFromTouch(event);
				} else {
					final float y = event.getY();
					// touchSlop is set by the two- and three-argument constructors. Otherwise it
					// stays 0.
					if (Math.abs(y - touchStartY) > touchSlop) {
						setPressed(true);
						invalidate();
						startTracking();
						updateProgressFromTouch(event);
						disallowParentIntercept();
					}
				}
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
		}
		// Every event is consumed while the view is enabled.
		return true;
	}

	private void updateProgressFromTouch(MotionEvent event) {
		final int height = getHeight();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		final int effectiveHeight = height - paddingTop - paddingBottom;
		final int y = (int) event.getY();
		float scale;
		float progress = 0;
		// For example, height 220 with top and bottom padding of 10 gives an effective height of
		// 200. At y 60 the scale is (200 - 60 + 10) / 200 = 0.75, and progress is 0.75 * max plus
		// progressOffset. Touches below or above the padded track give 0 or max with no offset.
		if (y > height - paddingBottom) {
			scale = 0.0f;
		} else if (y < paddingTop) {
			scale = 1.0f;
		} else {
			scale = (float) (effectiveHeight - y + paddingTop) / (float) effectiveHeight;
			progress = progressOffset;
		}
		final int max = getMax();
		progress += scale * max;
		setProgress((int) progress);
	}

	/**
	 * 进度偏移
	 */
	float progressOffset;

	/**
	 * Only this class's onTouchEvent reads tracking, to decide whether MOVE and UP update progress
	 * directly.
	 */
	void startTracking() {
		tracking = true;
	}

	void stopTracking() {
		tracking = false;
	}

	/**
	 * 获取父类的ViewParent并且请求禁止拦截事件
	 */
	private void disallowParentIntercept() {
		ViewParent parent = getParent();
		if (parent != null) {
			// Stops ancestors such as a ScrollView from intercepting the rest of the gesture.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
