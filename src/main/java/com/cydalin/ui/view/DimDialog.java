/*
 * Plain Dialog that dims what lies behind it while shown, clears the dim once detached, and is
 * centred at 80% of the screen's short side.
 */
package com.cydalin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.cydalin.common.log.Logs;
import com.cydalin.util.ScreenMetrics;

/**
 * 添加背景灰层
 *
 */
public class DimDialog extends Dialog {


    public DimDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Zero also clears FLAG_DIM_BEHIND in setDimAmount.
        setDimAmount(0f);
    }

    @Override
    public void show() {
        // Any exception from showing is logged and not rethrown, so the caller continues.
        try {
            super.show();
            setDimAmount(0.6f);
        } catch (Exception e) {
            Logs.error(Log.getStackTraceString(e));
        }
    }

    public void setDimAmount(float amount) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = amount; //0.0-1.0
        if (amount == 0f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        lp.gravity = Gravity.CENTER;
        // Also sets the width each time, e.g. a short side of 1080 gives 864 pixels.
        lp.width = (int) (ScreenMetrics.shortSide * 0.8f);
        getWindow().setAttributes(lp);
    }
}
