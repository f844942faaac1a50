/*
 * Lets the user pick the motion-detection notice interval from six steps of 30, 60, 120, 180, 240
 * and 300 seconds, sent through setMotionDetectInterval. The labels come from one of two string
 * arrays, chosen by supportsFeatureV200, while the index-to-seconds mapping is the same for both.
 * On a 200 result a usage event carrying the seconds is uploaded.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 监测播报时长选择对话框
 */
public class MonitorDetectionNoticeDialog extends MdbBaseItemSelectDialog {

	@Override
	public int getCurrentSelection() {
		int interval = device.getMotionDetectInterval();
		if (interval == 30) return 0;
		if (interval == 60) return 1;
		if (interval == 120) return 2;
		if (interval == 180) return 3;
		if (interval == 240) return 4;
		if (interval == 300) return 5;
		// An interval not in the table preselects item 0, the same item that toDurationSeconds
		// falls back to.
		return 0;
	}

	@Override
	public String[] getItemNames() {

		// getDevice returns the device as BaseIPC, hence the cast; the device must already be set,
		// because this runs from loadItems.
		if(((MdbDevice)getDevice()).supportsFeatureV200()){
			return ResourceUtil.getStringArray(R.array.mdb_monitor_detection_notice_level);
		}else{
			return ResourceUtil.getStringArray(R.array.mdb_monitor_detection_notice_level2);
		}
	}

	@Override
	public void saveSelection(final int selection) {
		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		int duration = toDurationSeconds(selection);
		device.setMotionDetectInterval(duration, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				activity.showLoading();
				showResult(errorCode);

				if (listener != null) {
					listener.onResult(13, ResponseCodes.isSuccessCode(errorCode));
				}

				if (errorCode == 200) {
					trackNotice(toDurationSeconds(selection));
				}
			}
		});
	}

	/**
	 * The parameter receives seconds from toDurationSeconds rather than an index, so item 2 gives
	 * an event name ending in (120).
	 */
	private void trackNotice(int selection) {

		UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my","shebei-shezhi-my-zhencepl" + "(" + selection + ")", 1, device.id);
	}


	private int toDurationSeconds(int position) {
		switch (position) {
			case 0: return 30;
			case 1: return 60;
			case 2: return 120;
			case 3: return 180;
			case 4: return 240;
			case 5: return 300;
		}
		return 30;
	}
}
