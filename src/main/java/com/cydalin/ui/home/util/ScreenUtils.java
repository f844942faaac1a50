/*
 * Divides the default display's pixel size by a count, returning either the width left after
 * spacing split into columns or the shorter side split into equal parts. A null context or a zero
 * count returns 0.
 */
package com.cydalin.ui.home.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * 获取屏幕平均分成列时, 每一列的宽度
     *
     * @param columnCount 列数
     * @param totalSpacing 总间隔
     */
    public static int getColumnWidth(Context context, int columnCount, int totalSpacing){
        Point size = new Point();
        if (context == null || columnCount == 0) return 0;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Example: a 1080-pixel-wide screen with 30 spacing and 3 columns gives 350; integer
        // division drops any remainder.
        size.x = (size.x - totalSpacing) / columnCount;
        return size.x;
    }

    /**
     * 获取屏幕较小边平均分成若干份时数值
     *
     * @param count 平均分的份数
     */
    public static int getDividedMinSide(Context context, int count){
        Point size = new Point();
        if (context == null || count == 0) return 0;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return Math.min(size.x, size.y) / count;
    }
}
