/*
 * Spaces and draws divider lines between the items of a RecyclerView grid laid out by
 * GridLayoutManager or StaggeredGridLayoutManager. getItemOffsets uses getSpanCount and isLastRow
 * to reserve a horizontal gap split between each item's left and right insets, and a gap below
 * every item except those in the last row. onDraw then paints the divider drawable into those
 * gaps: one strip under each visible child and one strip along its right edge. Divider size and
 * colour are resolved from resources once in the constructor and shared by both passes.
 */
package com.cydalin.ui.home.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single ColorDrawable is reused for every strip, and its bounds are reset before each draw.
     */
    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;

    /**
     * Width and height come from the same resource, so the horizontal and vertical gaps are equal.
     */
    public GridSpacingDecoration() {
        this(R.dimen.public_line_normal,
                R.dimen.public_line_normal,
                R.color.public_color_line);
    }

    public GridSpacingDecoration(int widthResId, int heightResId, int colorResId) {
        divider = new ColorDrawable(ResourceUtil.getColor(colorResId));
        dividerWidth = ResourceUtil.getDimenPixelSize(widthResId);
        dividerHeight = ResourceUtil.getDimenPixelSize(heightResId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    /**
     * Draws a strip dividerHeight tall under each visible child. The strip extends dividerWidth
     * past the child's right margin, so it also covers the corner where it meets the strip drawn
     * to the right.
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + dividerWidth;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws a strip dividerWidth wide along the right edge of each visible child, spanning the
     * child's height including its vertical margins.
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * childCount here is the adapter's item count. For a grid, rows = ceil(count/span); with 7
     * items and 3 spans there are 3 rows, so only position 6 is last. For a vertical staggered
     * grid, the last (count-1)%span+1 positions are last: 7 items leave only position 6, and 6
     * items leave positions 3 to 5. For a horizontal staggered grid, a position is last when it
     * ends a span group.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean lastRow = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowCount = childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1;
            if (pos / spanCount + 1 == rowCount) {
                lastRow = true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - ((childCount - 1) % spanCount + 1)) lastRow = true;
            } else {
                if ((pos + 1) % spanCount == 0) {
                    lastRow = true;
                }
            }
        }
        return lastRow;
    }

    /**
     * Any other layout manager gives -1, and isLastRow then reports false.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The layout position is used, not the adapter position, so the column follows the slot
        // the item was laid out in.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        boolean isLastRow = isLastRow(parent, position, spanCount, childCount);
        // 每个item分到的左右间隔总和，按列位置分配到左右两侧
        int spacingeach = dividerWidth * (spanCount - 1) / spanCount;
        // Example with dividerWidth 10 and 2 spans: each item gets 5 in total. Column 0 gets left
        // 0 and right 5, and column 1 gets left 5 and right 0, so the gap between them is 10 and
        // the outer edges get none.
        int replenishright = dividerWidth - spacingeach;
        int left = replenishright * (position % spanCount);
        int right = spacingeach - left;

        // The last row gets no bottom gap, so no space follows the final items.
        outRect.set(left, 0, right, isLastRow? 0 : dividerHeight);
    }
}
