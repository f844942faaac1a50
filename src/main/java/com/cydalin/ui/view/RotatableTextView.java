package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Rotatable TextView.
 */
public class RotatableTextView extends TextView {

	public RotatableTextView(Context context) {
		this(context, null);
	}

	public RotatableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotatableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Whatever onDraw draws is turned 90 degrees clockwise and shifted right by the measured
	 * width to stay in bounds. Save and restore confine the transform to this call.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getMeasuredWidth(), 0);
		canvas.rotate(90);
		super.onDraw(canvas);
		canvas.restore();
	}
}
