/*
 * Turns taps and long presses inside a nested list into callbacks that carry both the tapped inner
 * row and the outer dialogue row around it. A GestureDetector is fed every event from
 * onInterceptTouchEvent. Its callbacks find the inner row from the event's local coordinates and
 * the outer row from the raw screen coordinates, shifted up by a margin. Both views and both
 * adapter positions are then passed to OnItemClickListener.
 */
package com.cydalin.ui.asr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * 列表单击与长按手势处理器
 */

public class GestureTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Created in the constructor and fed every event that passes through onInterceptTouchEvent.
     */
    private GestureDetector gestureDetector;


    public GestureTouchListener(Context context, final RecyclerView parentRecyclerView, final RecyclerView childApdater, final OnItemClickListener listener) {
        // Read once per listener and applied in both the single-tap and long-press lookups.
        final float marginTop = ResourceUtil.getDimension(R.dimen.asr_voice_hint_margin_top);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The event's local x and y are relative to the nested list, so they locate the
                // inner row directly.
                View childView = childApdater.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    int childIndex = childApdater.getChildAdapterPosition(childView);
                    // 即除去顶部空白，便是列表的可响应位置
                    View parent = parentRecyclerView.findChildViewUnder(e.getRawX(), e.getRawY() - marginTop);
                    // A click is reported only when both an inner and an outer row are found. A
                    // missing listener still counts as handled.
                    if (parent != null) {
                        int parentIndex = parentRecyclerView.getChildAdapterPosition(parent);
                        Logs.error("1718", "onItemClick parentIndex == " + parentIndex + ", childIndex == " + childIndex);
                        if (listener != null) {
                            listener.onItemClick(parent, childView, parentIndex, childIndex);
                        }
                        // Returning true makes onInterceptTouchEvent claim this event, so the
                        // inner row view does not also get it.
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = childApdater.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    int childIndex = childApdater.getChildAdapterPosition(childView);
                    // As with the single tap, marginTop is subtracted from the raw y.
                    View parent = parentRecyclerView.findChildViewUnder(e.getRawX(), e.getRawY() - marginTop);
                    if (parent != null) {
                        int parentIndex = parentRecyclerView.getChildAdapterPosition(parent);
                        Logs.error("1718", "onItemLongClick parentIndex == " + parentIndex + ", childIndex == " + childIndex);
                        if (listener != null) {
                            listener.onItemLongClick(parent, childView, parentIndex, childIndex);
                        }
                    }
                }
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // True only when the detector reports a handled tap; every other event passes on to the
        // nested list's children.
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Callbacks receive the outer row view and position first, then the inner ones.
     */
    public interface OnItemClickListener {
        /**
         * 单击
         * @param parent 父列表item
         * @param child 当前列表view
         * @param parentPosition 父列表的位置索引
         * @param childPosition 当前列表view的位置索引
         */
        void onItemClick(View parent, View child, int parentPosition, int childPosition);

        /**
         * 长按
         * @param parent 父列表item
         * @param child 当前列表view
         * @param parentPosition 父列表的位置索引
         * @param childPosition 当前列表view的位置索引
         */
        void onItemLongClick(View parent, View child, int parentPosition, int childPosition);
    }
}
