package com.cydalin.ui.zone.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards row moves and clear events to an optional ItemMoveListener; the remaining overrides
 * return fixed values.
 */
public class ZoneSwipeCallback extends android.support.v7.widget.a.a.a_2 {
    public ItemMoveListener listener;

    public ZoneSwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return b(3, 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        if (this.listener != null) {
            // Reports the dragged and target positions, and the move is accepted even with no
            // listener.
            this.listener.onItemMove(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Base behaviour runs before the listener is told.
        super.d(recyclerView, viewHolder);
        if (this.listener != null) {
            this.listener.onClearView(recyclerView, viewHolder);
        }
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
