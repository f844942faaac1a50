/*
 * Draws solid divider bars between the items of a RecyclerView, on the canvas beneath them. The
 * orientation value given at construction chooses the pass. A value of 1 draws a vertical bar to
 * the right of each child, spanning the padded height. Any other value draws a horizontal bar
 * below each child, spanning the padded width. Bar color and thickness come from the
 * three-argument constructor and share one Paint.
 */
package com.cydalin.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private int color;
    private int orientation;
    private int dividerWidth;
    private Paint dividerPaint;

    /**
     * Chains to the one-argument constructor first, so dividerPaint exists before setColor is
     * called on it.
     */
    public ListDividerDecoration(int orientation, int color, int dividerWidth) {
        this(orientation);
        this.color = color;
        this.dividerWidth = dividerWidth;
        this.dividerPaint.setColor(color);
    }

    /**
     * With only this constructor, dividerWidth stays 0, so each bar has zero thickness, and the
     * Paint keeps its default color.
     */
    public ListDividerDecoration(int orientation) {
        this.orientation = orientation;
        dividerPaint = new Paint();
    }

    @Override
    public void onDraw(android.graphics.Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 1 表示画竖直方向的divider
        if (orientation == 1) {
            drawVerticalDividers(c, parent);
        } else {
            drawHorizontalDividers(c, parent);
        }
    }

    /**
     * 画竖直方向的divider
     */
    protected void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        // Only children currently attached to the RecyclerView are visited, so items outside the
        // visible area get no bar.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The bar starts just past the child's right margin. For example, right 200,
            // rightMargin 8 and dividerWidth 2 give x from 208 to 210.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    /**
     * 画横线的divider
     */
    protected void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The bar starts just past the child's bottom margin. For example, bottom 300,
            // bottomMargin 4 and dividerWidth 2 give y from 304 to 306.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerWidth;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}
