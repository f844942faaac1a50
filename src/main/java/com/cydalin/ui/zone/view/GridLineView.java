/*
 * Draws one cell of a grid whose cells come in groups of nine, arranged three by three, and
 * outlines the selected cell in the main color at a thicker width. setSelect first resets every
 * line to the plain color and base width. It then shows the top line only for cells in a group's
 * first row and the left line only for cells in its first column. If the selection is in the same
 * group, the cell either highlights all its edges or only the right, bottom or corner piece it
 * shares with the selected cell. The child views are looked up in onFinishInflate, so setSelect
 * and setAllColor work only after inflation.
 */
package com.cydalin.ui.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;
import com.cydalin.ui.support.ScreenUtils;

public class GridLineView extends RelativeLayout {

    /* 1, 2, 3
     * 4, 5, 6
     * 7, 8, 9
     */
    private final int columnCount = 3;
    /**
     * Nine cells per group; positions 0 to 8 map to the layout drawn above.
     */
    private final int cellCount = columnCount * columnCount;

    /** 线颜色资源ID */
    private int lineColorRes = R.color.public_color_line;
    /** 主题颜色资源ID */
    private int mainColorRes = R.color.public_color_main;

    /** 线颜色 */
    private int lineColor;
    /** 主题颜色 */
    private int mainColor;
    /** 基础线宽度 */
    private int lineWidth = 1;
    /** 高亮线宽度 */
    private int highlightSize;

    private Context context;

    private View lineTop;
    private View lineBottom;
    private View lineLeft;
    private View lineRight;
    private View dotRightBottom;

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Both resource colors are resolved once here, so later changes to the resource ID fields
        // have no effect.
        lineColor = this.context.getResources().getColor(lineColorRes);
        mainColor = this.context.getResources().getColor(mainColorRes);
        // One dp converted to pixels, so highlighted lines can be thicker than the 1 px plain
        // lines on dense screens.
        highlightSize = ScreenUtils.dp2px(lineWidth);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        lineTop = findViewById(R.id.line_top);
        lineBottom = findViewById(R.id.line_bottom);
        lineLeft = findViewById(R.id.line_left);
        lineRight = findViewById(R.id.line_right);
        dotRightBottom = findViewById(R.id.dot_right_bottom);
    }

    /**
     * 设置选中
     *
     * @param totalRow 当前格所在的分组(每组9格)
     * @param totalColumn 当前格在分组内的位置
     * @param selectPosition 被选中的position
     */
    public void setSelect(int totalRow, int totalColumn, int selectPosition) {
        refreshLines(true);
        dotRightBottom.setVisibility(View.GONE);

        // The top line is shown only for positions 0 to 2, the first row of a group.
        lineTop.setVisibility(totalColumn < columnCount ? View.VISIBLE : View.GONE);
        // The left line is shown only for positions 0, 3 and 6, the first column.
        lineLeft.setVisibility(totalColumn % columnCount == 0 ? View.VISIBLE : View.GONE);

        // The group of the selection is selectPosition / 9; for example, selection 13 is in group
        // 1 at position 13 % 9 = 4.
        if (selectPosition / cellCount == totalRow) {
            // 当前格即选中项，全部高亮
            if (selectPosition % cellCount == totalColumn) {
                refreshLines(false);
                return;
            }
            // 显示右边高亮线
            if (totalColumn + 1 == selectPosition % cellCount && selectPosition % columnCount != 0) {
                lineRight.setBackgroundColor(mainColor);
                setViewWidth(lineRight, highlightSize);
                dotRightBottom.setBackgroundColor(mainColor);
                dotRightBottom.setVisibility(View.VISIBLE);

                setViewHeight(dotRightBottom, highlightSize);
                setViewWidth(dotRightBottom, highlightSize);
            } else
                // 显示下边高亮线
                if (totalColumn + columnCount == selectPosition % cellCount) {
                lineBottom.setBackgroundColor(mainColor);
                setViewHeight(lineBottom, highlightSize);
            } else
                    // 显示右下角高亮线
                if ((totalColumn + columnCount + 1) == selectPosition % cellCount && selectPosition % columnCount != 0) {
                dotRightBottom.setBackgroundColor(mainColor);
                dotRightBottom.setVisibility(View.VISIBLE);
                setViewHeight(dotRightBottom, highlightSize);
                setViewWidth(dotRightBottom, highlightSize);
            }
        }
    }

    /**
     * 设置布局颜色
     *
     * @param color 布局颜色
     */
    public void setAllColor(int color) {
        lineTop.setBackgroundColor(color);
        lineLeft.setBackgroundColor(color);
        lineBottom.setBackgroundColor(color);
        lineRight.setBackgroundColor(color);
        dotRightBottom.setBackgroundColor(color);
    }

    /**
     * true means plain color at raw lineWidth; false means main color at highlightSize.
     */
    private void refreshLines(boolean useLineColorOrMainColor) {
        setAllColor(useLineColorOrMainColor ? lineColor : mainColor);

        int normalLineSize = useLineColorOrMainColor ? lineWidth : highlightSize;
        setViewHeight(lineTop, normalLineSize);
        setViewHeight(lineBottom, normalLineSize);
        setViewWidth(lineLeft, normalLineSize);
        setViewWidth(lineRight, normalLineSize);

        setViewHeight(dotRightBottom, normalLineSize);
        setViewWidth(dotRightBottom, normalLineSize);
    }

    private void setViewHeight(View targetView, int lineHeight) {
        // Relies on layout params already given by inflation; setLayoutParams makes the new size
        // take effect on the next layout.
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = lineHeight;
        targetView.setLayoutParams(layoutParams);
    }

    private void setViewWidth(View targetView, int lineWidth) {
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.width = lineWidth;
        targetView.setLayoutParams(layoutParams);
    }
}
