/*
 * Callback a list row uses to report that its item should be deleted; ZoneDetailAdapter removes
 * the item from its list.
 */
package com.cydalin.ui.zone.adapter;

public interface ItemDeleteListener {
    void onDelete(Object item);
}
