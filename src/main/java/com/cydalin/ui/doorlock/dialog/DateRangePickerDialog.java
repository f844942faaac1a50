/*
 * Shows a bottom dialog for picking a start date and an end date on one shared set of year, month
 * and day wheels. setupDialog reads the two millisecond times and the side that is active first
 * from the arguments, then initContentView binds the views and fills the wheels. The isStart flag
 * decides whether the wheels edit startDate or endDate. The two side buttons switch the flag and
 * reload the wheels from that side's date, and Finish rejects a start later than the end;
 * otherwise it hands both dates to the listener and closes.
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
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;

import java.util.ArrayList;

public class DateRangePickerDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Used only to show the error when the start is later than the end; setupDialog casts the
     * activity, so the host must be a BaseSpotmauActivity.
     */
    private BaseSpotmauActivity host;
    private Button startButton, endButton;
    private TextView cancelView, finishView;
    private CustomNumberPickerView yearPicker, monthPicker, dayPicker;

    /**
     * True while the wheels edit startDate, false while they edit endDate.
     */
    private boolean isStart;
    private DateSelectListener listener;

    /**
     * The wheel listeners change these in place, and the same objects are passed to the listener
     * on Finish.
     */
    private CustomDate startDate, endDate;
    /**
     * Only dayOptions is created here. yearOptions and monthOptions are built in
     * initPickers, which must run before refreshPickers.
     */
    private ArrayList<String> yearOptions, monthOptions, dayOptions = new ArrayList<String>();

    /**
     * Puts both times, in milliseconds, and the side that is active first into the arguments under
     * the keys that setupDialog reads back.
     */
    public static DateRangePickerDialog newInstance(long date1, long date2,
                                                    boolean isStart) {
        DateRangePickerDialog instance = new DateRangePickerDialog();
        Bundle args = new Bundle();
        args.putLong("start_time", date1);
        args.putLong("end_time", date2);
        args.putBoolean("is_start", isStart);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void setupDialog() {
        host = (BaseSpotmauActivity) getActivity();
        setCancelable(true);
        if (getArguments() != null) {
            long time1 = getArguments().getLong("start_time");
            long time2 = getArguments().getLong("end_time");
            isStart = getArguments().getBoolean("is_start");
            // If either time is zero or negative, both are replaced: the start becomes now and the
            // end becomes now plus 24 * 3600 * 1000 = 86,400,000 ms, one day later.
            if (time1 <= 0 || time2 <= 0) {
                time1 = System.currentTimeMillis();
                time2 = time1 + 24 * 3600 * 1000;
            }

            startDate = CalendarUtils.fromMillis(time1);
            endDate = CalendarUtils.fromMillis(time2);

            // A start year more than 20 years after the current year is reset to now, because the
            // year wheel built in initPickers only reaches the current year plus 20.
            if (startDate.year > CalendarUtils.getCurrentYear() + 20) {
                startDate = CalendarUtils.fromMillis(System.currentTimeMillis());
            }
            // With current year Y, an end year of Y+25 is reset to tomorrow. An end year of 2099
            // or later is kept when the dialog opens on the start side. When it opens on the end
            // side, that end becomes one day after time1, with hour 18.
            if (endDate.year > CalendarUtils.getCurrentYear() + 20
                    && endDate.year < 2099) {
                endDate = CalendarUtils.fromMillis(System.currentTimeMillis() + 24 * 3600 * 1000);
            } else if (endDate.year >= 2099 && !isStart) {
                endDate = CalendarUtils.fromMillis(time1 + 24 * 3600 * 1000);
                endDate.hour = 18;
            }
        }
    }

    @Override
    protected void initContentView(View rootView) {
        // bindViews must run first, because initPickers fills the pickers that it looks up.
        bindViews(rootView);
        initPickers();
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
        return R.layout.fragment_dlock_setdate;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * 绑定控件
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        startButton = (Button) rootView.findViewById(R.id.btn_setdate_start_time);
        endButton = (Button) rootView.findViewById(R.id.btn_setdate_end_time);
        cancelView = (TextView) rootView.findViewById(R.id.tv_setdate_cancel);
        finishView = (TextView) rootView.findViewById(R.id.tv_setdate_finish);
        yearPicker = (CustomNumberPickerView) rootView.findViewById(R.id.cnv_setdate_year);
        monthPicker = (CustomNumberPickerView) rootView.findViewById(R.id.cnv_setdate_month);
        dayPicker = (CustomNumberPickerView) rootView.findViewById(R.id.cnv_setdate_day);

        startButton.setSelected(isStart);
        endButton.setSelected(!isStart);

        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        // A year change rebuilds the day list from CalendarUtils.getMonthDays for the active date,
        // clamps the day to the new count and reloads the day wheel. For example, if the count
        // drops to 28 while day is 31, day becomes 28 and the wheel selects index 27.
        yearPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStart) {
                    startDate.year = Integer.valueOf(text);
                    updateDayOptions(CalendarUtils.getMonthDays(
                            startDate.year, startDate.month));
                    if (startDate.day - 1 >= dayOptions.size()) {
                        startDate.day = dayOptions.size();
                    }
                    dayPicker.setData(dayOptions, startDate.day - 1);
                } else {
                    endDate.year = Integer.valueOf(text);
                    updateDayOptions(CalendarUtils.getMonthDays(
                            endDate.year, endDate.month));
                    if (endDate.day - 1 >= dayOptions.size()) {
                        endDate.day = dayOptions.size();
                    }
                    dayPicker.setData(dayOptions, endDate.day - 1);
                }
            }
        });
        // Month text is the 1-based month number taken from monthOptions, and the same day clamp
        // as the year listener follows.
        monthPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStart) {
                    startDate.month = Integer.parseInt(text);
                    updateDayOptions(CalendarUtils.getMonthDays(
                            startDate.year, startDate.month));
                    if (startDate.day - 1 >= dayOptions.size()) {
                        startDate.day = dayOptions.size();
                    }
                    dayPicker.setData(dayOptions, startDate.day - 1);
                } else {
                    endDate.month = Integer.parseInt(text);
                    updateDayOptions(CalendarUtils.getMonthDays(
                            endDate.year, endDate.month));
                    if (endDate.day - 1 >= dayOptions.size()) {
                        endDate.day = dayOptions.size();
                    }
                    dayPicker.setData(dayOptions, endDate.day - 1);
                }
            }
        });
        // A day change only stores the value, because the day wheel was last filled from the
        // current dayOptions.
        dayPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStart) {
                    startDate.day = Integer.parseInt(text);
                } else {
                    endDate.day = Integer.parseInt(text);
                }
            }
        });
    }

    /**
     * Builds 21 years starting at the current year, with startDate's year placed first when it
     * lies in the past, then months 1 to 12, and then loads the wheels. Example: current year Y
     * and start year Y-2 give Y-2, Y, Y+1 up to Y+20, which is 22 entries.
     */
    private void initPickers() {
        int startYear = CalendarUtils.getCurrentYear();
        if (startDate.year < startYear) {
            yearOptions = new ArrayList<String>(22);
            yearOptions.add(startDate.year + "");
        } else {
            yearOptions = new ArrayList<String>(21);
        }
        for (int i = 0; i < 21; i++) {
            yearOptions.add((startYear + i) + "");
        }

        monthOptions = new ArrayList<String>(12);
        for (int i = 1; i < 13; i++) {
            monthOptions.add(i + "");
        }

        refreshPickers();

    }

    /**
     * Rebuilds the shared dayOptions list in place as "1" up to dayCount; each caller then passes
     * it to dayPicker.setData.
     */
    private void updateDayOptions(int dayCount) {
        dayOptions.clear();
        for (int i = 1; i <= dayCount; i++) {
            dayOptions.add(i + "");
        }
    }

    /**
     * Loads all three wheels from the active date: the year by its position in yearOptions, the
     * month at index month-1 and the day at index day-1, after the day list for that year and
     * month is rebuilt.
     */
    private void refreshPickers() {
        int yearIndex = toYearIndex(isStart ? startDate.year : endDate.year);
        yearPicker.setData(yearOptions, yearIndex);
        monthPicker.setData(monthOptions, (isStart ? startDate : endDate).month - 1);
        updateDayOptions(CalendarUtils.getMonthDays((isStart ? startDate : endDate).year,
                (isStart ? startDate : endDate).month));
        dayPicker.setData(dayOptions, (isStart ? startDate : endDate).day - 1);
    }

    private int toYearIndex(int year) {
        // Position of the year in the year list, which may start with a past start year.
        return yearOptions.indexOf(year + "");
    }

    /**
     * A side button acts only when its side is not already active. It then reloads the wheels from
     * that side's date and swaps the button selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setdate_start_time:
                if (!isStart) {
                    isStart = true;
                    refreshPickers();
                    startButton.setSelected(isStart);
                    endButton.setSelected(!isStart);
                }
                break;
            case R.id.btn_setdate_end_time:
                if (isStart) {
                    // When switching to the end, an end year of 2099 or later is first replaced
                    // with tomorrow's year, month and day.
                    if (endDate.year >= 2099) {
                        CustomDate tomorrow = CalendarUtils.fromMillis(
                                System.currentTimeMillis() + 24 * 3600 * 1000);
                        endDate.year = tomorrow.year;
                        endDate.month = tomorrow.month;
                        endDate.day = tomorrow.day;
                    }
                    isStart = false;
                    refreshPickers();
                    startButton.setSelected(isStart);
                    endButton.setSelected(!isStart);
                }
                break;
            case R.id.tv_setdate_cancel:
                dismiss();
                break;
            case R.id.tv_setdate_finish:
                // Compares the dates as milliseconds. An equal start and end is accepted, while a
                // later start shows an error and keeps the dialog open.
                if (CalendarUtils.toMillis(startDate) > CalendarUtils.toMillis(endDate)) {
                    host.showError(ResourceUtil.getString(R.string.dlock_setdate_startbig));
                    return;
                }
                // The listener is optional; without one, Finish only logs and dismisses.
                if (listener != null) {
                    listener.onDateSelected(startDate, endDate);
                }
                Logs.debug("start == " + startDate.toString() + ",end == " +
                        endDate.toString());
                dismiss();
                break;
        }
    }

    /**
     * The listener is not stored in the arguments, so it has to be set on each instance that is
     * shown.
     */
    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public static interface DateSelectListener {

        void onDateSelected(CustomDate startDate, CustomDate endDate);
    }
}
