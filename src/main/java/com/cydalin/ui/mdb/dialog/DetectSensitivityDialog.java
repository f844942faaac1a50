/*
 * Lets the user pick how motion detection responds, turning one index into a toggle and a duration
 * that go out together through setMotionDetectPicVideo. Item 0 sends toggle 1 with duration 0, and
 * items 1 to 4 send toggle 0 with 5, 10, 15 or 30. The current item is read back from
 * getPreviewHeight and getSampleRate. On a 200 result a usage event is uploaded for the chosen
 * item.
 */
package com.cydalin.ui.mdb.dialog;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 布防监测时间及灵敏度选择对话框
 *
 */
public class DetectSensitivityDialog extends MdbBaseItemSelectDialog {

	@Override
	public int getCurrentSelection() {
		int type = device.getPreviewHeight();
		int rate = device.getSampleRate();
		// Both values being 0 is the state that item 5 writes, so this test must come before the
		// single-value tests below; a pair that matches none of them falls back to item 0.
		if (type == 0 && rate == 0) return 5;

		if (type == 1) return 0;
		if (rate == 5) return 1;
		if (rate == 10) return 2;
		if (rate == 15) return 3;
		if (rate == 30) return 4;

		return 0;
	}


	@Override
	public String[] getItemNames() {
		return ResourceUtil.getStringArray(R.array.mdb_setting_detectsens_act);
	}

	@Override
	public void saveSelection(final int selection) {
		applyDetection(selection);
	}

	private void applyDetection(final int selection) {
		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		final int toggle = toggleValue(selection);
		final int duration = toDurationMinutes(selection);
		device.setMotionDetectPicVideo(toggle, duration, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				activity.showLoading();
				showResult(errorCode);

				if (listener != null) {
					listener.onResult(11, ResponseCodes.isSuccessCode(errorCode));
				}
				if (errorCode == 200) {
					trackSensitivity(selection);
				}
			}
		});
	}

	private void trackSensitivity(int selection) {
		String eventName;
		switch (selection) {
			case 0: {
				eventName = "shebei-shezhi-my-zhencepaizhao";
			}
			break;
			case 1:
			case 2:
			case 3:
			case 4: {
				int duration = toDurationMinutes(selection);
				// For example, item 3 yields an event name ending in (15).
				eventName = "shebei-shezhi-my-zhenceluxiang(" + duration + ")";
			}
			break;
			case 5: {
				eventName = "shebei-shezhi-my-zhencedz";
			}
			break;
			default: {
				eventName = "shebei-shezhi-my-zhencedz";
			}
		}
		UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", eventName, 1, device.id);
	}

	private int toggleValue(int selection) {
		// Only item 0 turns the toggle on, and getCurrentSelection reads a type of 1 back as item
		// 0.
		return 0 == selection ? 1 : 0;
	}

	/**
	 * Items 1 to 4 map to 5, 10, 15 and 30. Item 0, item 5 and anything else send 0, so item 5
	 * goes out as toggle 0 with duration 0, which getCurrentSelection reads back as 5.
	 */
	private int toDurationMinutes(int selection) {
		switch (selection) {
			case 0: return 0;
			case 1: return 5;
			case 2: return 10;
			case 3: return 15;
			case 4: return 30;
		}

		return 0;
	}

}
