/*
 * Draws its children turned by angle degrees (90, clockwise) about the top-left corner, then
 * shifted right by the measured width so the turned content lands inside the view. Only drawing
 * changes; layout still places the children unrotated.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RotatableLinearLayout extends LinearLayout {
	private float angle = 90;

	public RotatableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RotatableLinearLayout(Context context) {
		this(context, null);
	}

	public RotatableLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int saveCount = canvas.save();
		canvas.translate(getMeasuredWidth(), 0);
		canvas.rotate(angle);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
