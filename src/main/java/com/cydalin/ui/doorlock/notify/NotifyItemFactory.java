/*
 * Chooses the NotifyItem subclass for a device by its category, passing the same context, item
 * view and RemoteViews to it.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class NotifyItemFactory {

    public static NotifyItem create(Context context, QuickNotificationManager.NotifyItemView callback, RemoteViews remoteViews, DeviceBase device) {
        NotifyItem item;
        // LedLight maps to SwitcherNotifyItem and Switcher maps to SwitchNotifyItem. Any other
        // category returns null, so callers must check the result before use; DoorLockNotifyItem
        // is not built here.
        switch (device.category) {
            case LedLight:
                item = new SwitcherNotifyItem(context, callback, remoteViews, device);
                break;
            case Switcher:
                item = new SwitchNotifyItem(context, callback, remoteViews, device);
                break;
            case Curtain:
                item = new CurtainNotifyItem(context, callback, remoteViews, device);
                break;
            case Outlet:
                item = new OutletNotifyItem(context, callback, remoteViews, device);
                break;
            default:
                item = null;
                break;
        }

        return item;
    }
}
