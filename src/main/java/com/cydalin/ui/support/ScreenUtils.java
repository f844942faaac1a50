/*
 * Converts dp to pixels and reads display sizes through the application context from AppBootstrap,
 * so no Activity is needed.
 */
package com.cydalin.ui.support;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.cydalin.common.log.Logs;
import com.cydalin.main.AppBootstrap;

import java.lang.reflect.Field;

public class ScreenUtils {
    private static final String TAG = "d";
    public static int dp2px(float dpValue) {
        final float scale = AppBootstrap.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating in order to round. 10 dp at density 2.75 is 27.5, giving 28;
        // -10 dp gives -27.0, so -27.
        return (int)(dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager)AppBootstrap.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager)AppBootstrap.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static int getRealScreenHeight() {
        // getRealSize needs API 17, so older releases fall back to getSize, which can leave out
        // system decoration such as the navigation bar.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            return getScreenHeight();
        }

        WindowManager wm = (WindowManager) AppBootstrap.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static boolean isTallScreen() {
        int width = getScreenWidth();
        int height = getScreenHeight();

        // Compares height over width of the usable display. 1080x2160 gives 2.0 and counts as
        // tall; 1080x1920 gives about 1.78 and does not. In landscape the ratio is below 1.
        float ratio = (float)height / (float)width;
        return ratio >= 1.88;
    }

    public static int getStatusBarHeight() {
        // Stays -1 when the reflective lookup of the internal status_bar_height dimension fails,
        // so callers must treat a negative value as unknown.
        int sbar = -1;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimens = c.newInstance();
            Field field = c.getField("status_bar_height");
            int heightResId = Integer.parseInt(field.get(dimens).toString());
            sbar = AppBootstrap.getInstance().getAppContext().getResources().getDimensionPixelSize(heightResId);
        } catch (Exception e) {
            Logs.error(TAG, "getStatusBarHeight:" + e.getMessage());
        }
        return sbar;
    }
}
