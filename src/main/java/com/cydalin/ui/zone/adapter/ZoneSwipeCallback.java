/*
 * ItemTouchHelper callback that allows vertical dragging only and passes each move, and the end of
 * each drag, to an ItemMoveListener. Swiping and long-press drag are both turned off, so a drag
 * starts only when the ItemTouchHelper is told to start one.
 */
package com.cydalin.ui.zone.adapter;

import android.support.v7.widget.RecyclerView;

public class ZoneSwipeCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
    public ItemMoveListener listener;

    public ZoneSwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 is UP|DOWN as drag directions; 0 allows no swipe direction.
        return makeMovementFlags(3, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (this.listener != null) {
            this.listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returns true even without a listener, so the helper treats the move as done; reordering
        // the data is the listener's job.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first to reset the dragged view's appearance before the listener is told the
        // drag ended.
        super.clearView(recyclerView, viewHolder);
        if (this.listener != null) {
            this.listener.onClearView(recyclerView, viewHolder);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
