/*
 * Lets the user pick the ring interval for an MdbDevice from a string-array list, where item i
 * stands for (i + 1) * 15. The base dialog shows the list with getCurrentSelection preselected and
 * calls saveSelection on finish. The device call answers through a callback that toasts the
 * result, notifies the listener under type 10 and, on 200, uploads a usage event with the
 * interval.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 响铃间隔时长选择对话框
 */
public class CallIntervalSelectDialog extends MdbBaseItemSelectDialog {

	@Override
	public int getCurrentSelection() {
		int status = device.getRingActionInterval();
		Logs.debug("CallIntervalSelectDialogBase", "CallIntervalFragment: status=" + status);
		// A zero or negative stored interval preselects item 1; otherwise 15 gives 0, 30 gives 1
		// and 45 gives 2.
		if (status <= 0) return 1;
		return (status / 15) - 1;
	}

	@Override
	public String[] getItemNames() {
		return getResources().getStringArray(R.array.mdb_ring_call_interval_arrays);
	}

	@Override
	public void saveSelection(final int selection) {
		final int duration = toDuration(selection);
		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		device.setRingActionInterval(duration, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				activity.showLoading();
				showResult(errorCode);

				if (listener != null) {
					listener.onResult(10, ResponseCodes.isSuccessCode(errorCode));
				}

				// The listener flag uses ResponseCodes.isSuccessCode, but the usage event needs
				// exactly 200.
				if (errorCode == 200) {
					showIntervalNotice(duration);
				}
			}
		});
	}

	/**
	 * 上报响铃间隔设置埋点
	 */
	private void showIntervalNotice(int duration) {
		UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my", "shebei-shezhi-my-hujiaojiange(" + duration +")", 1, device.id);
	}

	private int toDuration(int position) {
		return (position + 1) * 15;
	}
}
