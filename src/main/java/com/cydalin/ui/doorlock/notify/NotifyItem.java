package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * One device entry in the quick-control notification. It writes a name and an icon into
 * remoteViews at the item view's textId and iconId.
 */
public abstract class NotifyItem {
    protected RemoteViews remoteViews;
    protected Context context;
    protected QuickNotificationManager.NotifyItemView itemView;

    public NotifyItem(Context context, QuickNotificationManager.NotifyItemView callback, RemoteViews remoteViews) {
        this.itemView = callback;
        this.remoteViews = remoteViews;
        this.context = context;
    }

    public abstract void performAction();

    /**
     * Among the items here, only DoorLockNotifyItem returns true.
     */
    public abstract boolean isPersistent();
}
