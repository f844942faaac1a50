/*
 * Eases the wheel by a fixed pixel distance and is run every 10 ms by startScroll. Each tick moves
 * a tenth of what remains, at least 1 px, and requests a redraw. Once within 1 px, the task stops
 * and reports the selection.
 */
package com.cydalin.ui.cloudstore.view.wheelview;

import java.util.TimerTask;

/**
 * WheelView滚动任务
 */
final class ScrollTask extends TimerTask {
    final WheelView wheelView;

    int step;
    int distance;
    int remaining;

    ScrollTask(WheelView wheelView, int distance) {
        this.wheelView = wheelView;
        this.distance = distance;
        this.remaining = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            // The sentinel delays copying distance until the first run.
            remaining = distance;
        }
        // Example: remaining 25 gives steps of 2, 2 and 2, then steps of 1 as it shrinks.
        step = (int) ((float) remaining * 0.1F);
        if (step == 0) {
            if (remaining < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }

        if (Math.abs(remaining) <= 1) {
            wheelView.cancelScroll();
            wheelView.handler.sendEmptyMessageDelayed(WheelHandler.WHAT_ITEM_SELECTED, 200L);
        } else {
            wheelView.scrollY += step;

            if (!wheelView.cyclic) {//不循环
                float itemHeight = wheelView.itemHeight;
                float top = (-wheelView.selectedIndex) * itemHeight;
                float bottom = (wheelView.getItemsCount() - 1 - wheelView.selectedIndex) * itemHeight;

                // A non-cyclic wheel stops at the first or last item: it undoes the step and
                // notifies at once rather than after 200 ms.
                if (wheelView.scrollY <= top || wheelView.scrollY >= bottom) {
                    wheelView.scrollY -= step;
                    wheelView.cancelScroll();
                    wheelView.handler.sendEmptyMessage(WheelHandler.WHAT_ITEM_SELECTED);
                    return;
                }
            }
            wheelView.handler.sendEmptyMessage(WheelHandler.WHAT_INVALIDATE_LOOP_VIEW);
            remaining -= step;
        }
    }
}
