/*
 * Shows a door-lock device as a notification entry: refreshView reads the device's real-time
 * status, reduces it to a small state code, and writes the device name and a matching icon into
 * the shared RemoteViews. The constructor calls refreshView once, so the entry is filled in before
 * it is first shown. The entry reports itself as persistent, and tapping it does nothing.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorDevice;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;

public class GateNotifyItem extends NotifyItem {

	private SmartDoorDevice device;
	private LockStatusInfo gateStatus;
	
	public GateNotifyItem(Context context, QuickNotificationManager.NotifyItemView itemview,
			RemoteViews remoteViews, SmartDoorDevice device) {
		super(context, itemview, remoteViews);
		this.device = device;
		this.refreshView();
	}

	public void refreshView() {
		gateStatus = (LockStatusInfo) device.transformRealTimeStatus(device.getRealTimeStatus());
		int gateState = getGateState(gateStatus);
		remoteViews.setTextViewText(itemView.textId, device.name);
		remoteViews.setImageViewResource(itemView.iconId, getGateIcon(gateState));
	}
	
	// 1 and 2 follow the lock state, 3 is offline, 6 is frozen
	private int getGateState(LockStatusInfo gateStatus) {
		// A missing status also counts as offline. Any ls value other than 0 or 1 falls through to
		// 3 at the end.
		if (!device.isRemoteConnected() || gateStatus == null) {
			return 3;
		}

        if (gateStatus.freeze == 1) {
			return 6;
		}

		if (gateStatus.ls == 0) {
			return 1;
		}

        if (gateStatus.ls == 1) {
			return 2;
		}

		return 3;
	}

	private int getGateIcon(int gateState) {
		int res = 0;
		res = R.drawable.widget_icon_gate_off;
		// State 6 (frozen) has no case, so it keeps the preset value above and shows the same icon
		// as state 1.
		switch (gateState) {
		case 3:
			res = R.drawable.widget_icon_gate_offline;
			break;
		case 1:
			res = R.drawable.widget_icon_gate_off;
			break;
		case 2:
			res = R.drawable.widget_icon_gate_on;
			break;
		default:
			break;
		}
		return res;
	}

	@Override
	public void performAction() {

	}

	@Override
	public boolean isPersistent() {
		return true;
	}
}
