/*
 * Draws a shadow behind its children by painting a transparent rectangle or circle that carries a
 * shadow layer, inset from the chosen edges. onMeasure computes that shape, sets the padding so
 * the children sit inside the shadow band, then measures again with the new padding. onDraw
 * refreshes the paint from the current color, radius and offsets before each draw. The software
 * layer and setWillNotDraw(false) set in loadAttributes let the shadow layer render and let onDraw
 * run for a ViewGroup.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;
import com.cydalin.ui.support.ScreenUtils;

public class ShadowLayout extends RelativeLayout {
	/**
	 * Fallback shadow width, taken from a dimension resource, used when the XML gives no width.
	 */
	private int innerPadding;
	private int defaultShadowWidth;

	private int shadowWidthVertical;// px,竖向宽度
	private int shadowWidthHorizontal;// px，横向宽度
	private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF shadowRect = new RectF();
	private int shadowColor = 0x000000;
	private float shadowRadius = 0;
	private float shadowDx = 0, shadowDy = 0;// px
	// 阴影所在边的位标志：左0x1，上0x10，右0x100，下0x1000
	private int shadowSides = 0x1111;
	// 阴影形状：1为矩形，16为圆形
	private int shadowShape = 1;

	public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(attrs);
	}

	public ShadowLayout(Context context) {
		this(context, null);
	}

	public ShadowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass gives the measured size the shadow rectangle is based on. The second
		// pass, after setPadding, remeasures the children inside the new padding.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 在测量后调整内顶点
		int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
		float left, top, right, bottom;
		left = top = right = bottom = 0;
		right = getMeasuredWidth();
		bottom = getMeasuredHeight();
		getWidth();
		// Each flagged side insets the rectangle and pads the children by that side's width.
		// Example: measured 200×100, all sides flagged, widths 10: rectangle (10,10)-(190,90) and
		// padding 10 on every side.
		if ((shadowSides & 0x1) == 0x1) {
			left = shadowWidthHorizontal;
			paddingLeft = shadowWidthHorizontal;
		}
		if ((shadowSides & 0x10) == 0x10) {
			top = shadowWidthVertical;
			paddingTop = shadowWidthVertical;
		}
		if ((shadowSides & 0x100) == 0x100) {
			right = getMeasuredWidth() - shadowWidthHorizontal;
			paddingRight = shadowWidthHorizontal;
		}
		if ((shadowSides & 0x1000) == 0x1000) {
			bottom = getMeasuredHeight() - shadowWidthVertical;
			paddingBottom = shadowWidthVertical;
		}
		// A positive offset pulls the bottom or right edge in by that amount and widens the
		// matching padding, so the shifted shadow still fits. Continuing the example, shadowDy 4
		// gives bottom 86 and bottom padding 14.
		if (shadowDy != 0) {// 阴影偏移调整
			bottom -= shadowDy;
			paddingBottom += (int) shadowDy;
		}

		if (shadowDx != 0) {
			right -= shadowDx;
			paddingRight += (int) shadowDx;
		}
		shadowRect.left = left;
		shadowRect.top = top;
		shadowRect.right = right;
		shadowRect.bottom = bottom;

		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		updateShadowPaint();
		// Shape 1 draws the rectangle, 16 draws a circle centred in it with the shorter side as
		// diameter, and any other value draws nothing.
		if (shadowShape == 1) {
			canvas.drawRect(shadowRect, shadowPaint);
		} else if (shadowShape == 16) {
			canvas.drawCircle(shadowRect.centerX(), shadowRect.centerY(), Math.min(shadowRect.width(), shadowRect.height()) / 2, shadowPaint);
		}
	}

	/**
	 * Color and radius only feed the paint, which onDraw rebuilds every time. postInvalidate can
	 * be called from any thread.
	 */
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		requestLayout();
		postInvalidate();
	}

	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
		requestLayout();
		postInvalidate();
	}

	/**
	 * The width is given in dp and converted with ScreenUtils.dp2px; both directions get the same
	 * width. requestLayout reruns onMeasure, which rebuilds the padding and the rectangle.
	 */
	public void setShadowWidth(float shadowWidth) {
		this.defaultShadowWidth = ScreenUtils.dp2px(shadowWidth);
		shadowWidthVertical = defaultShadowWidth;
		shadowWidthHorizontal = defaultShadowWidth;
		requestLayout();
		postInvalidate();
	}

	public void setShadowWidth(float w, float h) {
		shadowWidthHorizontal = ScreenUtils.dp2px(w);
		shadowWidthVertical = ScreenUtils.dp2px(h);
		requestLayout();
		postInvalidate();
	}

	private void loadAttributes(AttributeSet attrs) {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setWillNotDraw(false);

		innerPadding = getContext().getResources().getDimensionPixelSize(R.dimen.public_shadow_layout_inner_padding);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
		if (a != null) {
			shadowColor = a.getColor(0, getContext().getResources().getColor(android.R.color.black));
			shadowRadius = a.getDimension(3, 0f);
			shadowDx = a.getDimension(1, 0);
			shadowDy = a.getDimension(2, 0);
			// Defaults: all four sides and the rectangle shape.
			shadowSides = a.getInt(5, 0x1111);
			shadowShape = a.getInt(4, 1);

			// A side width of -1 means unset and falls back below to the default width, which
			// itself falls back to innerPadding.
			defaultShadowWidth = a.getDimensionPixelSize(8, innerPadding);
			shadowWidthVertical = a.getDimensionPixelSize(7, -1);
			shadowWidthHorizontal = a.getDimensionPixelSize(6, -1);
			a.recycle();
		}

		if (shadowWidthVertical < 0) {
			shadowWidthVertical = defaultShadowWidth;
		}

		if (shadowWidthHorizontal < 0) {
			shadowWidthHorizontal = defaultShadowWidth;
		}

		updateShadowPaint();
	}

	private void updateShadowPaint() {
		shadowPaint.reset();
		shadowPaint.setAntiAlias(true);
		// Paint color 0 is fully transparent, so only the shadow layer shows and the shape itself
		// stays invisible.
		shadowPaint.setColor(0);
		shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
	}
}
