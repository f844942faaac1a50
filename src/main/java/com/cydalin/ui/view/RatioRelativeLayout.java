/*
 * Sizes a RelativeLayout so that its content area keeps a width-to-height ratio, which comes from
 * XML or from setRatio. The ratio is folded into aspectRatio once, either at construction or in
 * setRatio. onMeasure uses it to replace the height spec with an exact height derived from the
 * exact width. Only a fixed width paired with a non-fixed height triggers this; any other pair of
 * specs passes through unchanged.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;

/** 可以根据设置的比例自动进行缩放的RelativeLayout。
 */
public class RatioRelativeLayout extends RelativeLayout {
	// 初始化后将根据这两项的设置，自动计算出高宽比
	private float widthRatio, heightRatio;
	private float aspectRatio;// = widthRatio / heightRatio，为0的一项按1计算
	
	/** 请在xml中直接构造此类型的实例 */
	public RatioRelativeLayout(Context context) {
		this(context, null);
	}

	/** 请在xml中直接构造此类型的实例 */
	public RatioRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** 请在xml中直接构造此类型的实例 */
	public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs, defStyle, 0);
	}

	/** 请在xml中直接构造此类型的实例 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RatioRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Reads both ratio values from the RatioRelativeLayout styleable, each defaulting to 1, and
	 * caches their quotient. A zero on either side counts as 1, so width 0 and height 2 give 1 / 2
	 * = 0.5.
	 */
	private void loadAttributes(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RatioRelativeLayout, defStyleAttr, defStyleRes);

		widthRatio = a.getFloat(1, 1f);
		heightRatio = a.getFloat(0, 1f);

		aspectRatio = ((widthRatio == 0) ? 1f : widthRatio)
				/ ((heightRatio == 0) ? 1f : heightRatio);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// Padding is taken off the width before dividing and added back to the height. Example:
		// width 1000, side paddings 20 and ratio 16:9 give 960 / 1.777… = 540, so with top and
		// bottom padding 20 the exact height is 20 + 540 + 20 = 580.
		super.onMeasure(
				widthMeasureSpec,
				widthMode == MeasureSpec.EXACTLY
						&& heightMode != MeasureSpec.EXACTLY ? MeasureSpec
						.makeMeasureSpec(getPaddingTop()
								+ (int) ((widthSize - getPaddingLeft() - getPaddingRight())
										/ aspectRatio)
								+ getPaddingBottom(), MeasureSpec.EXACTLY)
						: heightMeasureSpec);
	}

	public void setRatio(float widthRatio, float heightRatio) {
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
		aspectRatio = ((widthRatio == 0) ? 1f : widthRatio)
				/ ((heightRatio == 0) ? 1f : heightRatio);
		// requestLayout makes the new ratio take effect on the next measure pass.
		requestLayout();
	}
}
