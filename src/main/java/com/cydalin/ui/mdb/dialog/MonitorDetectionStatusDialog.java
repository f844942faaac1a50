/*
 * Lets the user pick one of three detection levels, read from getBitrate and written through
 * setUnsupportedCallback as codes 1, 2 and 3 for items 0, 1 and 2. In the callback, the device's
 * local data is saved, the result is toasted and passed to the listener under type 15, and a usage
 * event is uploaded.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 监测功能状态选择对话框
 */
public class MonitorDetectionStatusDialog extends MdbBaseItemSelectDialog {

	@Override
	public int getCurrentSelection() {
		int level = device.getBitrate();
		switch (level) {
			case 1: return 0;
			case 2: return 1;
			case 3: return 2;
		}
		// Any other level, including 0, preselects item 0.
		return 0;
	}

	@Override
	public String[] getItemNames() {
		return ResourceUtil.getStringArray(R.array.mdb_monitor_detection_status);
	}

	@Override
	public void saveSelection(final int selection) {
		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		int sensitivity = toLevelCode(selection);
		device.setUnsupportedCallback(sensitivity, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				activity.showLoading();
				// saveLocalData runs before the errorCode is looked at, so it also runs on
				// failure.
				getDevice().saveLocalData();
				showResult(errorCode);

				if (listener != null) {
					listener.onResult(15, ResponseCodes.isSuccessCode(errorCode));
				}

				//移动侦测灵敏度埋点
				String eventName = "";
				switch (selection){
					case 0:
						eventName = "shebei-shezhi-my-zhencedi";
						break;
					case 1:
						eventName = "shebei-shezhi-my-zhencezhong";
						break;
					case 2:
						eventName = "shebei-shezhi-my-zhencegao";
						break;
				}
				// The event is uploaded whatever the errorCode, and a selection outside 0 to 2
				// uploads an empty event name.
				UsageLogger.uploadBehaviorEvent("shebei-shezhi","shebei-shezhi-my", eventName, 1, device.id);
			}
		});
	}

	/**
	 * Inverse of getCurrentSelection. A selection outside 0 to 2 sends level 1.
	 */
	private int toLevelCode(int selection) {
		switch (selection) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
		}
		return 1;
	}
}
