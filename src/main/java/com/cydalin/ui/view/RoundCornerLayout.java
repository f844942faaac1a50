/*
 * Clips its children to a rounded rectangle that covers the whole view. Radii are read from XML
 * once, at construction: a positive uniform radius fills all eight corner values, otherwise each
 * corner uses its own attribute. onSizeChanged rebuilds the clip path for the new size, and
 * dispatchDraw applies it around the children's drawing.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;

/**
 * 圆角RelativeLayout
 */
public class RoundCornerLayout extends RelativeLayout {
	private int radius = 0;
	private int topLeftRadius = 0;
	private int topRightRadius = 0;
	private int bottomRightRadius = 0;
	private int bottomLeftRadius = 0;
	/**
	 * Eight values, an x and a y radius for each corner, in the order top-left, top-right,
	 * bottom-right, bottom-left that Path.addRoundRect expects.
	 */
	private float cornerRadii[];

	private RectF bounds;
	private Path clipPath;

	public RoundCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public RoundCornerLayout(Context context) {
		this(context, null);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		clipPath = new Path();
		bounds = new RectF();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLayout);
		radius = a.getDimensionPixelSize(2, 0);
		topLeftRadius = a.getDimensionPixelSize(3, 0);
		topRightRadius = a.getDimensionPixelSize(4, 0);
		bottomRightRadius = a.getDimensionPixelSize(0, 0);
		bottomLeftRadius = a.getDimensionPixelSize(1, 0);

		a.recycle();

		// A uniform radius above 0 overrides the four per-corner attributes. With radius 0, any
		// corner without its own attribute stays square.
		if (radius > 0) {
			cornerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		} else {
			cornerRadii = new float[] { topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius,
					bottomLeftRadius };
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The path is reset before it is rebuilt, so each size change leaves exactly one round
		// rectangle matching the current bounds.
		clipPath.reset();
		bounds.set(0, 0, w, h);
		clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Save and restore limit the clip to the children's pass, so drawing done later on the
		// same canvas is not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	public void setCornerRadius(int radius) {
		this.radius = radius;
	}

	public void setCornerRadius(int topLeftRaius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
		this.topLeftRadius = topLeftRaius;
		this.topRightRadius = topRightRadius;
		this.bottomRightRadius = bottomRightRadius;
		this.bottomLeftRadius = bottomLeftRadius;
	}

}
