/*
 * Receives drag events from ZoneSwipeCallback: each move between two adapter positions, and the
 * end of the drag.
 */
package com.cydalin.ui.zone.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemMoveListener {
    void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    void onItemMove(int fromPosition, int toPosition);
}
