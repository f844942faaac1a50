/*
 * Base for bottom-anchored dialogs that let the user pick one entry of a list and write it to an
 * MdbDevice. setupDialog looks the device up by the "deviceId" argument. initContentView wires the
 * cancel and finish buttons and fills the picker with getItemNames, preselected at
 * getCurrentSelection. The finish button hands the picked index to the subclass's saveSelection,
 * and subclasses report the device's answer with showResult and through OnResultListener.
 */
package com.cydalin.ui.mdb.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 条目选择显示对话框。
 */
public abstract class MdbBaseItemSelectDialog extends BaseDialogFragment
		implements View.OnClickListener {

	public BaseSpotmauActivity activity;
	/**
	 * Stays null when the argument is missing or empty, or names a device that is not an
	 * MdbDevice. Subclasses dereference it in getCurrentSelection and saveSelection, so it must be
	 * set before loadItems runs.
	 */
	protected MdbDevice device;

	protected OnResultListener listener;

	/**
	 * 选择条目名称列表
	 */
	public abstract String[] getItemNames();

	public abstract int getCurrentSelection();
	public abstract void saveSelection(int selection);

	private ArrayList<String> items;

	private TextView cancelTv;
	private TextView finishTv;
	private CustomNumberPickerView pickerView;

	/**
	 * -1 means the picker has not reported a choice since the views were built.
	 */
	private int selected = -1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both onAttach overloads store the hosting activity, so the field is set whichever one
		// the platform calls; the cast requires a BaseSpotmauActivity host.
		activity = (BaseSpotmauActivity) getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseSpotmauActivity) getActivity();
	}

	@Override
	protected void initContentView(View dialogView) {
		initViews(dialogView);
		loadItems();
	}

	@Override
	protected void setupDialog() {
		setCancelable(true);
		Bundle args = getArguments();
		if (args != null) {
			String id = args.getString("deviceId");
			if (!TextUtils.isEmpty(id)) {
				DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(id);
				Logs.debug("MdbBaseItemSelectDialog", "device:" + deviceBase);
				if (deviceBase instanceof MdbDevice) {
					this.device = (MdbDevice) deviceBase;
				}
			}
		}
	}

	private void initViews(View view) {
		cancelTv = (TextView) view.findViewById(R.id.tv_settime_cancel);
		finishTv = (TextView) view.findViewById(R.id.tv_settime_finish);
		cancelTv.setOnClickListener(this);
		finishTv.setOnClickListener(this);
		pickerView = (CustomNumberPickerView) view.findViewById(R.id.item_list);

		pickerView.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// The index is found by text, so duplicate names resolve to the first match, and
				// text not in the list gives -1.
				selected = items.indexOf(text);

			}
		});
	}

	private void loadItems() {
		List<String> itemNames = Arrays.asList(getItemNames());
		items = new ArrayList<>(itemNames);
		int defaultPos = getCurrentSelection();
		pickerView.setData(items, defaultPos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_settime_cancel:
				dismiss();
				break;
			case R.id.tv_settime_finish:
				// With no picker event, the current device value is saved again.
				if (selected == -1) {
					saveSelection(getCurrentSelection());
				} else {
					saveSelection(selected);
				}
				// The dialog closes as soon as the request starts; the device callback arrives
				// later and still uses the activity field.
				dismiss();
				break;
		}
	}

	protected void showResult(int errorCode) {
		// Only exactly 200 counts as success for the toast, while subclasses give the listener
		// ResponseCodes.isSuccessCode.
		if (200 == errorCode) {
			Toast.makeText(activity, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
		}
	}

	public BaseIPC getDevice() {
		return device;
	}

	public void setOnDismissListener(OnResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected double getWidthRatio() {
		return 1.0d;
	}

	@Override
	protected double getHeightRatio() {
		return 0.453;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mdb_select_item_dialog;
	}

	/**
	 * 对话框返回结果回调接口
	 */
	public interface OnResultListener {
		void onResult(int type, boolean ok);
	}
}
