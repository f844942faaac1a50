/*
 * Lets the user pick the hover-alert action, a photo or a recording, sent as an action and a time
 * through setHoverAlertAction. onCreate reads whether the device supports the newer item list,
 * which decides both the labels and how item 3 and recorded durations map. getHoverAlertIndex
 * turns the device's action type and time into an item, and toStatusConfig turns an item into the
 * pair to send. trackStatus reuses that pair for the usage event after a 200 result.
 */
package com.cydalin.ui.mdb.dialog;

import android.os.Bundle;

import com.cydalin.business.device.bean.ActionTime;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.exception.ResponseCodes;

/**
 * 停留报警选择对话框
 *
 */
public class StayPoliceDialog extends MdbBaseItemSelectDialog {
	/**
	 * Decides both the item list and what index 3 maps to in toStatusConfig and getHoverAlertIndex.
	 */
	private boolean   isNewStyle = false;
	/**
	 * mdb 停留报警策略是否加入“15分钟”
	 */
	private void loadNewStatus(){
		// This reads device, so device must already be set when onCreate calls it.
		isNewStyle = device.supportsFeatureV150();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadNewStatus();
	}

	@Override
	public int getCurrentSelection() {
		return getHoverAlertIndex();
	}

	@Override
	public String[] getItemNames() {
		if(isNewStyle){
			return ResourceUtil.getStringArray(R.array.mdb_stay_police_status_new);
		}
		return getResources().getStringArray(R.array.mdb_stay_police_status);
	}

	@Override
	public void saveSelection(final int selection) {
		saveStatus(selection);
	}

	private void saveStatus(int selection) {
		ActionTime status = toStatusConfig(selection);

		activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
		device.setHoverAlertAction(status.action, status.time, new ResultCallback() {
			@Override
			public void onResultCallback(int errorCode, Object arg) {
				handleResult(errorCode, (Boolean) arg);
			}

			public void handleResult(int errorCode, Boolean arg) {
				showResult(errorCode);
				activity.showLoading();

				if (listener != null) {
					listener.onResult(4, ResponseCodes.isSuccessCode(errorCode));
				}
				if (errorCode == 200) {
					trackStatus(selection);
				}
			}

		});
	}

	private void trackStatus(int selection) {
		String eventName;

		switch (selection) {
			case 0: {
				eventName = "shebei-shezhi-my-douliudopaizhao";

			}
			break;
			case 1:
			case 2:
			case 3:
			case 4: {
				ActionTime config = toStatusConfig(selection);
				int duration = config.time;
				// Among items 1 to 4, only old-style item 3 produces action 0; every other item
				// there logs the recording event with config.time appended.
				if (config.action == 0) {
					eventName = "shebei-shezhi-my-douliudono";
				} else {
					eventName = "shebei-shezhi-my-douliudoluxiang(" + duration + ")";
				}

			}
			break;
			default: {
				eventName = "shebei-shezhi-my-douliudono";
			}
		}

		UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", eventName, 1, device.id);
	}


	/**
	 * 根据设备当前的停留报警设置返回默认选中项
	 */
	public int getHoverAlertIndex() {
		int type = device.getHoverAlertActionType();
		int duration = device.getHoverAlertActionTime();
		if (type == 0) {
			return 7;
		} else if (type == 1) {  //拍照
			return 0;
		} else if (type == 2) {  //录像
			// With the new style, a recorded time of 12 gives item 3 and a time of 20 gives item
			// 4.
			if(isNewStyle){
				if (duration <= 5) {
					return 1;
				} else if (duration <= 10) {
					return 2;
				} else if (duration <= 15) {
					return 3;
				} else {
					return 4;
				}
			}else{
				if (duration <= 5) {
					return 1;
				} else {
					return 2;
				}
			}
		}
		// Any other action type preselects item 0.
		return 0;
	}


	public ActionTime toStatusConfig(int selection) {
		ActionTime config = null;
		switch (selection) {
			case 0: {
				config = new ActionTime(1, 0);
			}
			break;

			case 1: {
				config = new ActionTime(2, 5);
			}
			break;

			case 2: {
				config = new ActionTime(2, 10);
			}
			break;
			case 3: {
				if(isNewStyle){
					config = new ActionTime(2, 15);
				}else{
					// In the old style, item 3 sends action 0 with time 0, which trackStatus logs
					// as the no-action event.
					config = new ActionTime(0, 0);
				}
			}
			break;
			case 4: {
				config = new ActionTime(2, 30);
			}
			break;

			default: {
				config = new ActionTime(0, 0);
			}
		}
		return config;
	}
}
