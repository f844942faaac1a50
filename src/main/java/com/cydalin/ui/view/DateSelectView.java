/*
 * Shows three linked wheels for year, month and day, and keeps the chosen date between a start
 * year and today. The constructor reads the start year, inflates the wheel layout and sets up the
 * wheels around today's date, which it stores once in currentYear, currentMonth and currentDay.
 * Every wheel change comes back through onChanged. It moves a pick past today back to today's
 * year, month or day, then rebuilds the month and day lists to fit the chosen year and month.
 * Callers read the result with getSelectedTimeMillion and preset it with setSelectedTime.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelAdapter;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.common.view.wheelselection.WheelViewConfig;
import com.cydalin.spotmau.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 选择年月日
 *
 */
public class DateSelectView extends LinearLayout implements OnWheelChangedListener {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private WheelAdapter yearAdapter;
    private WheelAdapter monthAdapter;
    private WheelAdapter dayAdapter;

    /**
     * This is the default first year. An integer style attribute at index 0 overrides it only when
     * that attribute is present.
     */
    private int startYear = 2013;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateSelect);
        if (a.hasValue(0))
            startYear = a.getInt(0, startYear);
        a.recycle();
        inflateWheelViews();
        setupWheels();
    }

    public DateSelectView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        yearWheel = (WheelView) findViewById(R.id.wv_year);
        monthWheel = (WheelView) findViewById(R.id.wv_month);
        dayWheel = (WheelView) findViewById(R.id.wv_day);
    }

    private void inflateWheelViews() {
        // The layout is inflated without a parent and then added with match-parent params, so the
        // layout root's own params are not used.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_time_select, null);
        yearWheel = (WheelView) rootView.findViewById(R.id.wv_year);
        monthWheel = (WheelView) rootView.findViewById(R.id.wv_month);
        dayWheel = (WheelView) rootView.findViewById(R.id.wv_day);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rootView);
    }

    private void setupWheels() {
        // Today is captured only here, so every later limit compares against the day this view was
        // built.
        GregorianCalendar calendar = new GregorianCalendar();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), so the month shown to the user is
        // currentMonth + 1.
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);


        //initialize year
        yearWheel.setConfig(getWheelViewConfig());
        yearWheel.addChangingListener(this);
        yearWheel.setLabel("年");
        updateYearAdapter(startYear);
        // The year wheel's position is the offset from startYear. For example, a current year
        // three after startYear selects item 3.
        yearWheel.setCurrentItem(currentYear - startYear);


        //initialize month
        monthWheel.setConfig(getWheelViewConfig());
        monthWheel.addChangingListener(this);
        // The month list depends on the year, so it is built after the year wheel.
        updateMonthAdapter(currentYear);
        monthWheel.setLabel("月");

        //initialize day
        dayWheel.setConfig(getWheelViewConfig());
        dayWheel.addChangingListener(this);
        dayWheel.setLabel("日");
        dayWheel.setCurrentItem(currentDay - 1);
        // updateDayAdapter takes a 1-based month, hence the + 1. It also sets the day position
        // again, replacing the one set just above.
        updateDayAdapter(currentYear, currentMonth + 1);
    }

    private void updateYearAdapter(int year) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The list is built from the given first year and the current year. The other methods
        // treat these as the first and last entries, with position = year - startYear.
        yearAdapter = new WheelAdapter(year, calendar.get(Calendar.YEAR));
        yearWheel.setAdapter(yearAdapter);
    }

    /**
     * For the current year and month, the list stops at today and selects today. Any other month
     * covers its full length and resets to the 1st. For example, on the 15th of the current month
     * the list holds days 1 to 15 and selects item 14.
     */
    private void updateDayAdapter(int year, int month) {
        if (currentYear == year && month == currentMonth + 1) {
            dayAdapter = new WheelAdapter(1, currentDay);
            dayWheel.setAdapter(dayAdapter);
            dayWheel.setCurrentItem(currentDay - 1);
        } else {
            int maxDay = getDaysInMonth(year, month);
            dayAdapter = new WheelAdapter(1, maxDay);
            dayWheel.setAdapter(dayAdapter);
            dayWheel.setCurrentItem(0);
        }
    }

    /**
     * Reads the chosen year and month back as numbers from the adapters' item text and rebuilds
     * the day list. Any exception is only logged, so the old day list stays.
     */
    private void onDateChanged() {
        try {
            int itemPosition = yearWheel.getCurrentItem();
            String itemName = yearAdapter.getItem(itemPosition);
            int yearValue = Integer.parseInt(itemName);

            itemPosition = monthWheel.getCurrentItem();
            itemName = monthAdapter.getItem(itemPosition);
            int monthValue = Integer.parseInt(itemName);
            updateDayAdapter(yearValue, monthValue);
        } catch (Exception e) {
            Logs.debug("DateSelectView", "onYearChanged:" + Log.getStackTraceString(e));
        }
    }

    /**
     * In the current year, only January up to the current month is offered, without wrap-around,
     * and the current month is selected. Other years get all 12 months, wrapping, with January
     * selected.
     */
    private void updateMonthAdapter(int year) {
        if (year == currentYear) {
            monthAdapter = new WheelAdapter(1, currentMonth + 1);
            monthWheel.setCyclic(false);
            monthWheel.setAdapter(monthAdapter);
            monthWheel.setCurrentItem(currentMonth);
        } else {
            monthAdapter = new WheelAdapter(1, 12);
            monthWheel.setCyclic(true);
            monthWheel.setAdapter(monthAdapter);
            monthWheel.setCurrentItem(0);
        }
    }

    /**
     * The day is set to 1 first so the month change cannot roll over. For example, on the 31st,
     * picking February would otherwise resolve to March and return March's length.
     */
    private int getDaysInMonth(int year, int month) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // The month parameter is 1-based, while Calendar's month is 0-based.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private WheelViewConfig getWheelViewConfig() {
        WheelViewConfig cfg = new WheelViewConfig();
        cfg.normalTextSize = 14;
        cfg.selectedTextSize = 16;
        cfg.itemPadding = 3;
        cfg.visibleItemCount = 3;
        cfg.showDivider = false;
        return cfg;
    }

    /**
     * Year = startYear + position. The month position equals Calendar's zero-based month, and the
     * day position plus one is the day of the month.
     */
    private int getSelectedYear() {
        int yearPosition = yearWheel.getCurrentItem();
        return startYear + yearPosition;
    }

    private int getSelectedMonth() {
        int monthPosition = monthWheel.getCurrentItem();
        return monthPosition;
    }

    private int getSelectedDay() {
        int dayPosition = dayWheel.getCurrentItem();
        return dayPosition;
    }

    /**
     * Only year, month and day are set, so the hour, minute, second and millisecond keep the
     * values from the moment of this call.
     */
    public long getSelectedTimeMillion() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, getSelectedYear());
        calendar.set(Calendar.MONTH, getSelectedMonth());
        calendar.set(Calendar.DAY_OF_MONTH, getSelectedDay() + 1);
        return calendar.getTimeInMillis();
    }

    /**
     * A time of -1 keeps the calendar at now, so today is selected. Positions are set from the
     * calendar fields using the same mapping as the getters.
     */
    public void setSelectedTime(long time) {
        GregorianCalendar calendar = new GregorianCalendar();
        if (time != -1) {
            calendar.setTimeInMillis(time);
        }

        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Each of these helpers falls back to today's value when the item text is empty.
     */
    private int getYearValue(int itemPosition) {
        int year = currentYear;
        String itemName = yearAdapter.getItem(itemPosition);
        if (!TextUtils.isEmpty(itemName)) {
            year = Integer.parseInt(itemName);
        }
        return year;
    }

    private int getMonthValue(int itemPosition) {
        int month = currentMonth + 1;
        String itemName = monthAdapter.getItem(itemPosition);
        if (!TextUtils.isEmpty(itemName)) {
            month = Integer.parseInt(itemName);
        }
        return month;
    }

    private int getDayValue(int itemPosition) {
        int day = currentDay;
        String itemName = dayAdapter.getItem(itemPosition);
        if (!TextUtils.isEmpty(itemName)) {
            day = Integer.parseInt(itemName);
        }
        return day;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Wheels are told apart by view id, so the three wheels in the layout need distinct ids.
        if (wheel.getId() == yearWheel.getId()) {
            int year = getYearValue(newValue);
            // A year later than the current year is moved back to the current year's position.
            if (year > currentYear) {
                yearWheel.setCurrentItem(currentYear - startYear);
            }
            updateMonthAdapter(year);
            onDateChanged();
        } else if (wheel.getId() == monthWheel.getId()) {
            int yearValue = getYearValue(yearWheel.getCurrentItem());
            int monthValue = getMonthValue(newValue);
            // In the current year, a month past the current one snaps back. Position currentMonth
            // works because the month position equals the zero-based month.
            if (yearValue == currentYear && monthValue > currentMonth + 1) {
                monthWheel.setCurrentItem(currentMonth);
            }
            onDateChanged();
        } else if (wheel.getId() == dayWheel.getId()) {
            int yearValue = getYearValue(yearWheel.getCurrentItem());
            int monthValue = getMonthValue(monthWheel.getCurrentItem());
            int dayValue = getDayValue(newValue);
            // In the current year and month, a day past today snaps back to today. A day change
            // does not rebuild any list.
            if (yearValue == currentYear && monthValue == currentMonth + 1) {
                if (dayValue > currentDay) {
                    dayWheel.setCurrentItem(currentDay - 1);
                }
            }
        }
    }

}
