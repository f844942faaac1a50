/*
 * Shows a door lock's name and a state icon in the quick-control notification; tapping it does
 * nothing, and the item is persistent. refresh reads the real-time status, reduces it to a numeric
 * state with computeState, and getIconId maps that state to a drawable.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.LockStatusResPayload;

public class DoorLockNotifyItem extends NotifyItem {

    private DoorLock doorLock;
    private LockStatusResPayload status;

    public DoorLockNotifyItem(Context context, QuickNotificationManager.NotifyItemView callback, RemoteViews remoteViews, DoorLock device) {
        super(context, callback, remoteViews);
        this.doorLock = device;
        refresh();
    }

    @Override
    public void performAction() {
    }

    public void refresh() {
        status = (LockStatusResPayload) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
        int state = computeState(status);
        remoteViews.setTextViewText(itemView.textId, doorLock.name);
        remoteViews.setImageViewResource(itemView.iconId, getIconId(state));
    }

    private int computeState(LockStatusResPayload status) {
        int state = 3; // 1关锁，2开锁，3离线，4常开，5省电，6冻结
        // Status counts only when the lock is reachable over BLE or remotely, or is asleep;
        // otherwise the state stays 3. The checks run in priority order, so freeze 1 with mode 0
        // gives 6, not 5. A lock_state other than 0 or 1 leaves the state at 3.
        if ((doorLock.isBLEConnected() || doorLock.isRemoteConnected()|| doorLock.isSleep())&& status != null) {
            // When isModel2005Or2006 is true, always_open is ignored.
            if (! doorLock.isModel2005Or2006() && status.always_open == 1) {
                state = 4;
            } else if(status.freeze == 1){
                state = 6;
            } else if(status.mode != 1){
                state = 5;
            } else if (status.lock_state == 0) {
                state = 1;
            } else if (status.lock_state == 1) {
                state = 2;
            }
        }
        return state;
    }

    private int getIconId(int state) {
        int iconId = R.drawable.widget_icon_doorlock_offline;
        switch (state) {
            case 2:
                iconId = R.drawable.widget_icon_doorlock_on;
                break;
            case 4:
                iconId = R.drawable.widget_icon_doorlock_changkai;
                break;
            case 5:
                iconId = R.drawable.widget_icon_doorlock_powersaving;
                break;
            // Frozen and offline share the offline drawable; state 1 falls through to the off
            // drawable.
            case 6:
            case 3:
                break;
            default:
                iconId = R.drawable.widget_icon_doorlock_off;
        }

        return iconId;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
