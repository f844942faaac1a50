/*
 * Lets the user pick a start time and an end time of day with one hour picker and one minute
 * picker, both shared between the two ends of the range. The isStart flag decides which of the two
 * CustomDate fields the pickers edit and show, and the start and end buttons flip it and reload
 * the pickers. setupDialog fills both times from the arguments and must run before
 * initContentView, because the pickers are loaded from those times. Tapping finish checks that the
 * start is strictly earlier than the end unless confirmOnly is set, then hands both times to the
 * listener and closes.
 */
package com.cydalin.ui.doorlock.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

import java.util.ArrayList;

public class TimeRangeDialog extends BaseDialogFragment implements View.OnClickListener {
	private boolean isStart;
	private BaseSpotmauActivity host;
	private Button startTimeButton;
	private Button endTimeButton;
	private TextView cancelText;
	private TextView finishText;
	private CustomNumberPickerView hourPicker;
	private CustomNumberPickerView minutePicker;
	private CustomDate startTime;
	private CustomDate endTime;
	private OnTimeRangeSetListener listener;
	private boolean confirmOnly;
	private ArrayList<String> hours;
	private ArrayList<String> minutes;


	/**
	 * Both times are "HH:mm" strings, and passing null for either makes the dialog start at 00:00
	 * to 23:59. isStart picks which end is edited first.
	 */
	public static TimeRangeDialog newInstance(String startTime, String endTime, boolean isStart) {
		TimeRangeDialog fragment = new TimeRangeDialog();
		Bundle args = new Bundle();
		args.putString("start_time", startTime);
		args.putString("end_time", endTime);
		args.putBoolean("is_start", isStart);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected void initContentView(View view) {
		bindViews(view);
		initPickers();

	}

	@Override
	protected void setupDialog() {
		host = (BaseSpotmauActivity) getActivity();
		setCancelable(true);
		if (getArguments() != null) {
			String mStartTime = getArguments().getString("start_time");
			String mEndTime= getArguments().getString("end_time");
			Logs.debug("DlockSetTimeDialog","startTime == "+mStartTime+"end == "+mEndTime);
			isStart=getArguments().getBoolean("is_start");
			startTime = new CustomDate();
			endTime = new CustomDate();
			// Each string is split on the colon and both parts are parsed as integers, so "08:30"
			// gives hour 8 and minute 30.
			if (mStartTime != null&&mEndTime!=null) {
				startTime.hour = Integer.valueOf(mStartTime.split(":")[0]);
				startTime.min = Integer.valueOf(mStartTime.split(":")[1]);
				endTime.hour = Integer.valueOf(mEndTime.split(":")[0]);
				endTime.min = Integer.valueOf(mEndTime.split(":")[1]);
			} else {
				startTime.hour = 0;
				startTime.min = 0;
				endTime.hour = 23;
				endTime.min = 59;
			}
		}

	}

	private void bindViews(View view) {
		startTimeButton = (Button) view.findViewById(R.id.btn_settime_start_time);
		endTimeButton = (Button) view.findViewById(R.id.btn_settime_end_time);
		cancelText = (TextView) view.findViewById(R.id.tv_settime_cancel);
		finishText = (TextView) view.findViewById(R.id.tv_settime_finish);
		hourPicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_settime_hour);
		minutePicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_settime_min);

		// Exactly one of the two buttons is selected, marking which end the pickers are editing.
		startTimeButton.setSelected(isStart);
		endTimeButton.setSelected(!isStart);

		startTimeButton.setOnClickListener(this);
		endTimeButton.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		finishText.setOnClickListener(this);

		hourPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// The picked label is parsed back to a number ("07" gives 7) and stored in
				// whichever time is being edited. The picker is then reloaded at that value.
				if(isStart) {
					startTime.hour = Integer.valueOf(text);
					hourPicker.setData(hours, startTime.hour);
				}else{
					endTime.hour = Integer.valueOf(text);
					hourPicker.setData(hours, endTime.hour);
				}
			}
		});
		minutePicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				if(isStart) {
					startTime.min = Integer.valueOf(text);
					minutePicker.setData(minutes, startTime.min);
				}else{
					endTime.min = Integer.valueOf(text);
					minutePicker.setData(minutes,endTime.min);
				}
			}
		});
	}

	private void initPickers() {
		// Labels are zero-padded to two digits and each list position equals its value, so an hour
		// or minute can be passed straight to setData as the selected index.
		hours = new ArrayList<>(24);
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hours.add("0" + i);
			} else {
				hours.add("" + i);
			}
		}


		minutes = new ArrayList<>(60);
		for (int i = 0; i < 60; i++) {
			minutes.add((i < 10 ? ("0") : "") + i);
		}

		refreshPickers();

	}

	private void refreshPickers() {
		// Shows whichever time isStart points at. It is called on first load and on every switch
		// between start and end.
		hourPicker.setData(hours, (isStart?startTime:endTime).hour);
		minutePicker.setData(minutes,  (isStart?startTime:endTime).min);
	}


	/*
	 为 true 时点击完成不校验开始、结束时间，直接回调
	 */
	public void setConfirmOnly(boolean contain) {
		confirmOnly = contain;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_settime_start_time:
				if (!isStart) {
					isStart = true;
					refreshPickers();
					startTimeButton.setSelected(isStart);
					endTimeButton.setSelected(!isStart);
				}
				break;
			case R.id.btn_settime_end_time:
				if (isStart) {
					isStart = false;
					refreshPickers();
					startTimeButton.setSelected(isStart);
					endTimeButton.setSelected(!isStart);
				}
				break;
			case R.id.tv_settime_cancel:
				dismiss();
				break;
			case R.id.tv_settime_finish:
				// With confirmOnly the times are returned as they are, including an end that is
				// earlier than or equal to the start.
				if(confirmOnly == true){
					if(listener != null){
						listener.onTimeRangeSet(startTime,endTime);
					}
					dismiss();
				}else {
					// Both times lie within one day, so a range crossing midnight is refused.
					// Start 22:00 with end 06:00 fails the hour check, start 10:30 with end 10:15
					// fails the minute check, and equal times get their own message.
					if (startTime.hour > endTime.hour) {//开始时间大于结束时间，警告
						host.showError(ResourceUtil.getString(R.string.dlock_settime_startbig));
					} else if (startTime.hour == endTime.hour && startTime.min > endTime.min) {//开始时间大于结束时间，警告
						host.showError(ResourceUtil.getString(R.string.dlock_settime_startbig));
					} else if (startTime.hour == endTime.hour && startTime.min == endTime.min) {
						host.showError(ResourceUtil.getString(R.string.dlock_settime_same));
					} else {
						if (listener != null) {
							listener.onTimeRangeSet(startTime, endTime);
						}
						dismiss();
					}
				}
				break;
		}
	}



	/**
	 * Stores the time-range listener, exactly as setOnTimeRangeSetListener does.
	 */
	public void setOnDismissListener(OnTimeRangeSetListener listener) {
		setOnTimeRangeSetListener(listener);
	}

	public void setOnTimeRangeSetListener(OnTimeRangeSetListener listener) {
		this.listener = listener;
	}


	public interface OnTimeRangeSetListener {
		void onTimeRangeSet(CustomDate startTime, CustomDate endTime);
	}



	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected double getWidthRatio() {
		return 1;
	}

	@Override
	protected double getHeightRatio() {
		return -2;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dlock_settime;
	}
}
