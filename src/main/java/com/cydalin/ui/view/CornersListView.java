/*
 * ListView that swaps its selector drawable on each touch-down, so the pressed highlight matches
 * the touched row's place in the list, and resets it to transparent when the touch lifts or lands
 * outside.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.cydalin.spotmau.R;

/**
 * 按点击位置切换选中背景的ListView
 */
public class CornersListView extends ListView {

    public CornersListView(Context context) {
        super(context);
    }

    public CornersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Touches that hit no row go straight to the default handling and leave the
                // selector unchanged.
                int position = pointToPosition((int) event.getX(), (int) event.getY());

                if (position == INVALID_POSITION) {
                    return super.onTouchEvent(event);
                }

                // Row 0 of a one-row list gets the full shape, otherwise the top shape; the last
                // row gets the bottom shape and middle rows a plain color. With three rows,
                // touching row 2 picks the bottom shape.
                if (position == 0) {
                    if (position == getAdapter().getCount() - 1) {
                        setSelector(R.drawable.shape_dialog_btn_full_bg);
                    } else {
                        setSelector(R.drawable.shape_dialog_btn_top_bg);
                    }
                } else {
                    if (position == getAdapter().getCount() - 1) {
                        setSelector(R.drawable.shape_dialog_btn_bottom_bg);
                    } else {
                        setSelector(R.color.public_color_white_press);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                setSelector(new ColorDrawable(Color.TRANSPARENT));
                break;
            }
        }
        // The event always reaches ListView's own handling, so clicks and scrolling keep working.
        return super.onTouchEvent(event);
    }
}
