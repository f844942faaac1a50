/*
 * Lets the user pick the ring strategy type, sends the picked index unchanged through setTalkback,
 * and reports the answer by toast and to the listener under type 14.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 响铃策略类型选择对话框
 */
public class CallTypeSelectDialog extends MdbBaseItemSelectDialog {

	@Override
	public int getCurrentSelection() {
		int talkback = device.getTalkback();
		// A stored -1 preselects item 0; any other value is used directly as the index.
		return talkback == -1 ? 0 : talkback;
	}

	@Override
	public String[] getItemNames() {
		return ResourceUtil.getStringArray(R.array.mdb_mdb_call_type_arry);
	}

	@Override
	public void saveSelection(final int selection) {
		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		device.setTalkback(selection, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				activity.showLoading();
				showResult(errorCode);

				if (listener != null) {
					listener.onResult(14, ResponseCodes.isSuccessCode(errorCode));
				}
			}
		});
	}
}
