/*
 * Builds unlock-record and lock-privilege requests for the lock held in the inherited doorLock
 * field and sends them through DoorLockManager. Each request reports back through the given
 * callback.
 */
package com.cydalin.ui.doorlock.history;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.manager.DoorLockManager;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReqPayload;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.doorlock.base.BaseDoorLockPresenter;

import java.util.ArrayList;

public class DoorLockHistoryModel extends BaseDoorLockPresenter {
	public DoorLockHistoryModel(Intent intent) {
		super(intent);
	}

	public String getLockName() {
		return doorLock == null ? null : doorLock.name;
	}

	public void queryRecords(ArrayList<Integer> privileges, String start, String end, boolean isNewTimeSlot, ResultCallback<ArrayList<DoorlockRecord>> callback) {
		// With no lock, the callback gets result code -1 and null data right away, and no request
		// is sent.
		if (doorLock == null) {
			callback.onResultCallback(-1, null);
			return;
		}
		DoorlockRecordReqPayload payload = new DoorlockRecordReqPayload();
		payload.user_token = TokenUtils.getUserToken();
		payload.device_id = doorLock.id;
		// The compare flag tells the server which way to search from the time point. A missing end
		// time sends start as a single time_point. Otherwise start and end are sent as a time
		// range.
		payload.compare = isNewTimeSlot ? "new" : "old";
		if (TextUtils.isEmpty(end)) {
			payload.time_point = start;
		} else {
			payload.start_time_slot = start;
			payload.end_time_slot = end;
		}
		payload.sp_user_id = privileges;

		DoorLockManager.getInstance().getUnlockRecords(null, payload, callback);
	}

	/**
	 * Fetches the lock's privilege entries, which the presenter uses to put names and avatars on
	 * records.
	 */
	public void queryPrivileges(ResultCallback<ArrayList<DLockAdapterInfo>> callback) {
		if (doorLock == null) {
			callback.onResultCallback(-1, null);
			return;
		}
		DoorLockManager.getInstance().getDoorLockList(null, doorLock.id, callback);
	}
}
