/*
 * Lets the user pick the leave-message duration, sending item i as (i + 1) * 15 through
 * setRingLeaveMessageDuration. The device's answer is reported by toast and to the listener under
 * type 17.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 留言时长选择对话框
 */
public class LeaveMessageDurationDialog extends MdbBaseItemSelectDialog {
	private static final String TAG = "d";

	@Override
	public String[] getItemNames() {
		return getResources().getStringArray(R.array.mdb_leave_message_arrays);
	}

	/**
	 * Maps the stored duration to an index in steps of 15: 15 gives 0, 30 or more the last item
	 * (1). A zero or negative value selects the first item.
	 */
	@Override
	public int getCurrentSelection() {
		int status = device.getRingLeaveMessageDuration();
		Logs.debug(TAG, "LeaveMessageDurationDialog: status=" + status);
		if (status <= 0) return 0;

		if (status >= 30) {
			return 1;
		}

		// Values from 1 to 29 go through (status / 15) - 1, so 1 to 14 yield -1 and 15 to 29 yield
		// 0.
		return (status / 15) - 1;
	}

	@Override
	public void saveSelection(final int selection) {
		int duration = toDuration(selection);
		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		device.setRingLeaveMessageDuration(duration, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				activity.showLoading();
				showResult(errorCode);

				if (listener != null) {
					listener.onResult(17, ResponseCodes.isSuccessCode(errorCode));
				}
			}
		});
	}

	private int toDuration(int position) {
		// Item 0 becomes 15 and item 1 becomes 30, and getCurrentSelection maps both back to the
		// same items.
		return (position + 1) * 15;
	}
}
