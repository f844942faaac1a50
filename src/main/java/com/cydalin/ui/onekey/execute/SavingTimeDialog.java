/*
 * Bottom-anchored dialog that edits a saving time as days, hours and minutes and returns it in
 * seconds. newInstance stores the seconds in the arguments, and setupDialog clamps and splits them
 * into the three fields. initPickers then builds the value lists and positions the pickers from
 * those fields. With zero days and zero hours only 30 minutes is offered, so the day and hour
 * listeners rebuild the minute picker whenever they change. Finish converts the fields back to
 * seconds for OnSavingTimeListener.
 */
package com.cydalin.ui.onekey.execute;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

/**
 * Dialog for picking a saving time in days, hours and minutes.
 */

public class SavingTimeDialog extends BaseDialogFragment implements View.OnClickListener {

    private CustomNumberPickerView dayPicker;
    private CustomNumberPickerView hourPicker;
    private CustomNumberPickerView minutePicker;

    private ArrayList<String> dayValues;
    private ArrayList<String> hourValues;
    private ArrayList<String> minuteValues;

    private OnSavingTimeListener listener;

    private int days;
    private int hours;
    private int minutes;

    public SavingTimeDialog() {
    }

    public static SavingTimeDialog newInstance(long sec) {
        SavingTimeDialog dialog = new SavingTimeDialog();
        Bundle args = new Bundle();
        args.putLong("sec", sec);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void initContentView(View v) {
        bindViews(v);
        initPickers();
    }

    @Override
    protected void setupDialog() {
        setCancelable(true);
        if (getArguments() != null) {
            long saveSec = getArguments().getLong("sec");
            // Clamps from 1800 seconds (30 minutes) up to 7775999, one second short of 90 days,
            // which matches the day picker's range of 0 to 89.
            if (saveSec < 1800) {
                saveSec = 1800;
            }
            if (saveSec > 7775999) {
                saveSec = 7775999;
            }
            // Splits the value into whole units and drops the leftover seconds. For example, 90061
            // gives 1 day, 1 hour and 1 minute.
            days = (int) (saveSec / 86400);
            hours = (int) (saveSec % 86400 / 3600);
            minutes = (int) (saveSec % 3600 / 60);
        }
    }

    private void bindViews(View v) {
        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_onekey_saving_cancel);
        TextView tv_finish = (TextView) v.findViewById(R.id.tv_onekey_saving_finish);
        dayPicker = (CustomNumberPickerView) v.findViewById(R.id.cnv_onekey_saving_day);
        hourPicker = (CustomNumberPickerView) v.findViewById(R.id.cnv_onekey_saving_hour);
        minutePicker = (CustomNumberPickerView) v.findViewById(R.id.cnv_onekey_saving_min);

        tv_cancle.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        dayPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String value) {
                try {
                    days = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    days = 0;
                }
                // Moving to or from zero days and hours changes the minute choices. The minute
                // picker is rebuilt and keeps the current minute if it is still offered, or the
                // first entry otherwise.
                updateMinuteValues(days != 0 || hours != 0);
                int pos = minuteValues.indexOf("" + minutes);
                if (pos < 0) {
                    pos = 0;
                }
                minutePicker.setData(minuteValues, pos);
            }
        });

        hourPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String value) {
                try {
                    hours = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    hours = 1;
                }
                updateMinuteValues(days != 0 || hours != 0);
                int pos = minuteValues.indexOf("" + minutes);
                if (pos < 0) {
                    pos = 0;
                }
                minutePicker.setData(minuteValues, pos);
            }
        });

        minutePicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String value) {
                try {
                    minutes = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    minutes = 0;
                }
            }
        });
    }

    private void initPickers() {
        if (dayValues == null) {
            dayValues = new ArrayList<>(90);
        }
        if (hourValues == null) {
            hourValues = new ArrayList<>(24);
        }
        if (minuteValues == null) {
            minuteValues = new ArrayList<>(2);
        }
        dayValues.clear();
        hourValues.clear();
        minuteValues.clear();
        // One loop fills days 0 to 89 and hours 0 to 23 as plain decimal strings.
        for (int i = 0; i < 90; i++) {
            if (i < 24) {
                hourValues.add("" + i);
            }
            dayValues.add("" + i);
        }
        updateMinuteValues(days != 0 || hours != 0);
        syncPickers();
    }

    private void updateMinuteValues(boolean hasDaysOrHours) {
        minuteValues.clear();
        if (hasDaysOrHours) {
            // Minutes are stored as two-digit strings here, unlike the day and hour lists.
            minuteValues.add("00");
            minuteValues.add("30");
        } else {
            minuteValues.add("30");
            // Forcing the minute field keeps the total from dropping below 30 minutes.
            minutes = 30;
        }
    }

    private void syncPickers() {
        int pos1 = dayValues.indexOf("" + days);
        if (pos1 < 0) {
            pos1 = 0;
        }

        int pos2 = hourValues.indexOf("" + hours);
        if (pos2 < 0) {
            pos2 = 0;
        }
        // A minute not in the list falls to the first entry, and minutes is reset to that entry's
        // value. Both 1 (after splitting 90061) and 0 (looked up as "0", not "00") end up as 0.
        int pos3 = minuteValues.indexOf("" + minutes);
        if (pos3 < 0) {
            pos3 = 0;
            minutes = Integer.parseInt(minuteValues.get(pos3));
        }

        dayPicker.setData(dayValues, pos1);
        hourPicker.setData(hourValues, pos2);
        minutePicker.setData(minuteValues, pos3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onekey_saving_time;
    }


    @Override
    protected double getWidthRatio() {
        return 1D;
    }

    @Override
    protected double getHeightRatio() {
        return 0.275D;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_onekey_saving_cancel:
                dismiss();
                break;
            case R.id.tv_onekey_saving_finish:
                if (listener != null) {
                    // Converts the fields back to seconds. For example, 1 day, 2 hours and 30
                    // minutes gives 86400 + 7200 + 1800 = 95400. The largest choice, 89 days 23
                    // hours 30 minutes, is 7774200, which fits in an int.
                    listener.onTimeSelected(days * 24 * 60 * 60 + hours * 60 * 60 + minutes * 60);
                }
                dismiss();
                break;
        }
    }

    /**
     * Registers the callback for the finish button. Cancel dismisses without calling it.
     */
    public void setOnDismissListener(OnSavingTimeListener listener) {
        this.listener = listener;
    }

    public interface OnSavingTimeListener {
        void onTimeSelected(long sec);
    }
}
