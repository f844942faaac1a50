/*
 * Lets the user pick an hour and minute with two number pickers and keeps the choice in
 * selectedTime, whose hour and min fields are the only ones used. setupTime builds the zero-padded
 * hour and minute lists and wires up the pickers. updateTime reuses those lists, so it needs
 * setupTime to have run first. fillTime copies the choice into a caller's date.
 */
package com.cydalin.ui.view.customcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

import java.util.ArrayList;

/**时间选择
 */

public class CalendarTimeView extends LinearLayout {
    private CustomNumberPickerView hourPicker;
    private CustomNumberPickerView minutePicker;
    private ArrayList<String> hours;
    private ArrayList<String> minutes;
    /**
     * Holds only the current hour and minute; the pickers write into it on each selection.
     */
    private CustomDate selectedTime = new CustomDate();

    public CalendarTimeView(Context context) {
        this(context, null);
    }

    public CalendarTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.hourPicker = (CustomNumberPickerView) findViewById(R.id.cnv_calendar_hour);
        minutePicker = (CustomNumberPickerView) findViewById(R.id.cnv_calendar_min);
    }

    public void setupTime(CustomDate time) {
        selectedTime.hour = time.hour;
        selectedTime.min = time.min;
        hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            // Single digits get a leading zero, so the list runs from 00 to 23 and entry i always
            // represents i.
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add("" + i);
            }
        }
        minutes = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : i + "");
        }

        // The hour is passed as-is; because entry i is i padded, hour 7 lines up with entry 7,
        // "07".
        hourPicker.setData(hours, selectedTime.hour);
        hourPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // parseInt drops the padding: "07" becomes 7.
                selectedTime.hour = Integer.parseInt(text);
            }
        });

        minutePicker.setData(minutes, selectedTime.min);
        minutePicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedTime.min = Integer.parseInt(text);
            }
        });
    }

    public void updateTime(CustomDate time) {
        selectedTime.hour = time.hour;
        selectedTime.min = time.min;
        hourPicker.setData(hours, selectedTime.hour);
        minutePicker.setData(minutes, selectedTime.min);
    }

    public CustomDate fillTime(CustomDate date) {
        // Writes into and returns the caller's object rather than a copy, leaving its other fields
        // untouched.
        date.hour = selectedTime.hour;
        date.min = selectedTime.min;
        return date;
    }
}
