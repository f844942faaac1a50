package com.cydalin.ui.doorlock.privilege.time;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.dialog.DateRangePickerDialog;
import com.cydalin.ui.doorlock.dialog.TimeRangeDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits one DlockPrivilegeTimeInfo passed in the "time_bucket" extra and returns it under the same
 * key with RESULT_OK. begin_time and end_time are epoch millis shown in the device's local time
 * zone.
 */
public class DlockAuthorizationTimeBucketActivity extends BaseMvpActivity implements View.OnClickListener, CustomTitlebar.ButtonClickListener {

    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private SettingItemView startDateView;

    private SettingItemView endDateView;

    private SettingItemView startTimeView;

    private SettingItemView endTimeView;

    private SettingItemView skipHolidayView;

    private DlockPrivilegeTimeInfo timeBucket;

    private ArrayList<CheckBox> weekCheckBoxes;

    private CustomTitlebar titlebar;

    @Override
    protected DoorlockPresenter createPresenter() {
        return null;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_auth_time_bucket;
    }

    @Override
    public void initView() {
        if (!loadBucket()) {
            finish();
            return;
        }

        initViews();

        titlebar.setButtonOnClickCallback(this);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        skipHolidayView.setOnClickListener(this);

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    /**
     * Without the extra, a fresh bucket is used with holiday skipping off and no weekdays. Its
     * times are left as the bean provides them, and 0 is treated as unset below.
     */
    private boolean loadBucket() {
        timeBucket = getIntent().getParcelableExtra("time_bucket");
        if (timeBucket == null) {
            timeBucket = new DlockPrivilegeTimeInfo();
            timeBucket.skip_holiday_valid = false;
            timeBucket.week_valid = new ArrayList<Integer>();
        }
        return true;
    }

    private void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_dlock_auth_manager_time_title);
        // An unnamed bucket gets only a back button, and leaving saves. A named bucket gets a Save
        // button, and back discards the edits.
        if (TextUtils.isEmpty(timeBucket.name)) {
            titlebar.showBackAndTitle(this.getString(R.string.dlock_auth_manager_valid_time_bucket));
        } else {
            titlebar.showTitleAndRight(timeBucket.name, ResourceUtil.getString(R.string.str_gobal_save));
        }

        startDateView = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_start_date);

        endDateView = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_end_date);
        skipHolidayView = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_skip_holiday);

        startTimeView = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_start_time);
        endTimeView = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_end_time);

        weekCheckBoxes = new ArrayList<>(7);

        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week1));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week2));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week3));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week4));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week5));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week6));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week7));

        // The listener is attached before refreshDates calls setChecked. If the bucket already
        // skips holidays, that first setChecked fires it and can show the year prompt during
        // setup.
        CompoundButton.OnCheckedChangeListener skipHolidayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSkipHolidayValid(isChecked, new Date(timeBucket.begin_time), new Date(timeBucket.end_time));
            }
        };
        skipHolidayView.getSwitchToggleButton().setOnCheckedChangeListener(skipHolidayListener);

        refreshDates();

        refreshTimes();

        checkWeekdays();
    }

    /**
     * 0 means unset. A value under 86400000 ms (one day) holds only a time of day, so the date
     * field shows the select prompt for it.
     */
    private void refreshDates() {
        Date startDate = new Date(timeBucket.begin_time);
        Date endDate = new Date(timeBucket.end_time);

        if (timeBucket.begin_time == 0) {
            startDateView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.begin_time < 86400000L) {
            startDateView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
        } else {
            startDateView.getContentTextView().setText(dateFormat.format(startDate));
        }

        if (timeBucket.end_time == 0) {
            endDateView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.end_time < 86400000L) {
            endDateView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
        } else {
            // The year is the first field of the formatted date, e.g. "2031/05/07" gives 2031.
            String[] strings = dateFormat.format(endDate).split("/");
            int iCheckedYear = Integer.valueOf(strings[0]).intValue();
            // An end date in year 2099 or later is shown as not selected.
            if (iCheckedYear >= 2099) {
                endDateView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
            } else {
                endDateView.getContentTextView().setText(dateFormat.format(endDate));
            }
        }

        skipHolidayView.getSwitchToggleButton().setChecked(timeBucket.skip_holiday_valid);
    }

    /**
     * Any nonzero value shows its local time of day, including values under one day. For example,
     * 3600000 ms shows "09:00" at UTC+8.
     */
    private void refreshTimes() {
        Date startDate = new Date(timeBucket.begin_time);
        Date endDate = new Date(timeBucket.end_time);

        if (timeBucket.begin_time == 0) {
            startTimeView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.begin_time < 86400000L) {
            startTimeView.getContentTextView().setText(timeFormat.format(startDate));
        } else {
            startTimeView.getContentTextView().setText(timeFormat.format(startDate));
        }

        if (timeBucket.end_time == 0) {
            endTimeView.getContentTextView().setText(this.getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.end_time < 86400000L) {
            endTimeView.getContentTextView().setText(timeFormat.format(endDate));
        } else {
            String[] strings = dateFormat.format(endDate).split("/");
            int iCheckedYear = Integer.valueOf(strings[0]).intValue();
            if (iCheckedYear >= 2099) {
                endTimeView.getContentTextView().setText(timeFormat.format(endDate));
            } else {
                endTimeView.getContentTextView().setText(timeFormat.format(endDate));
            }
        }

        skipHolidayView.getSwitchToggleButton().setChecked(timeBucket.skip_holiday_valid);
    }

    /**
     * Day i (1 to 7) ticks box i-1. Boxes are only ever checked here, never cleared, so this
     * relies on the freshly inflated layout.
     */
    private void checkWeekdays() {
        if (timeBucket.week_valid != null && timeBucket.week_valid.size() > 0) {
            for (int i = 1; i < 8; ++i) {
                if (timeBucket.week_valid.contains(i)) {
                    weekCheckBoxes.get(i - 1).setChecked(true);
                }
            }
            // day 0 is shown on the last check box
            if (timeBucket.week_valid.contains(0)) {
                weekCheckBoxes.get(weekCheckBoxes.size() - 1).setChecked(true);
            }
        }
    }

    /**
     * Back behaves exactly like the title bar's left button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (TextUtils.isEmpty(timeBucket.name)) {
                saveBucketAndExit();
            } else {
                finish();
            }
            return true;
        }
    }

    /**
     * Weekdays are always written back as 1 to 7, so a loaded 0 returns as 7 if its box stayed
     * ticked. No ticked boxes gives an empty list.
     */
    private void saveBucketAndExit() {
        ArrayList<Integer> weekdays = new ArrayList<>(7);
        for (int i = 1; i < 8; ++i) {
            if (weekCheckBoxes.get(i - 1).isChecked()) {
                weekdays.add(i);
            }
        }

        timeBucket.week_valid = weekdays;

        Intent intent = new Intent();
        intent.putExtra("time_bucket", timeBucket);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
        if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
            if (TextUtils.isEmpty(timeBucket.name)) {
                saveBucketAndExit();
            } else {
                finish();
            }
        } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
            saveBucketAndExit();
        }
    }

    /**
     * Turning skipping on with both dates set asks to clamp a range that is not wholly in the
     * current year: start to today, end to December 31. Cancel leaves skipping off. Date.getYear
     * counts from 1900, so currentYear is shifted to match.
     */
    private void setSkipHolidayValid(boolean isValid, final Date startDate, final Date endDate) {
        final int currentYear = CalendarUtils.getCurrentYear() - 1900;
        if (isValid && timeBucket.begin_time >= 86400000L &&
                timeBucket.end_time >= 86400000L &&
                (startDate.getYear() != currentYear || endDate.getYear() != currentYear)) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
            dialog.setMessage(R.string.dlock_auth_manager_valid_skip_holiday_tip);
            dialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                    if (type == CustomDialog.ButtonType.rightButton) {
                        if (startDate.getYear() != currentYear) {
                            // Only the date part is replaced, and the time of day is kept.
                            // CalendarUtils months are one above Date's zero-based months.
                            startDate.setYear(currentYear);
                            startDate.setMonth(CalendarUtils.getCurrentMonth() - 1);
                            startDate.setDate(CalendarUtils.getCurrentDay());

                            timeBucket.begin_time = startDate.getTime();
                        }
                        if (endDate.getYear() != currentYear) {
                            endDate.setYear(currentYear);
                            endDate.setMonth(Calendar.DECEMBER);
                            endDate.setDate(31);

                            timeBucket.end_time = endDate.getTime();
                        }
                        timeBucket.skip_holiday_valid = true;
                    } else {
                        timeBucket.skip_holiday_valid = false;
                    }
                    dialog.dismiss();
                    // This also syncs the switch. On cancel it unchecks the switch, which
                    // re-enters this method with false and stops there. setChecked with an
                    // unchanged value does not fire the listener, so no loop forms.
                    refreshDates();
                }
            });
            dialog.show();
        } else {
            timeBucket.skip_holiday_valid = isValid;
            refreshDates();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.siv_dlock_auth_manager_start_date:
            case R.id.siv_dlock_auth_manager_end_date:
                Date startDate = new Date(timeBucket.begin_time);
                Date endDate = new Date(timeBucket.end_time);
                // With nothing set, the picker opens on today 00:00:00 to tomorrow 23:59:59. These
                // defaults are stored only if a range is picked. On a month's last day, day+1
                // rolls into the next month because Date setters are lenient.
                if (timeBucket.begin_time == 0 && timeBucket.end_time == 0) {
                    startDate.setYear(CalendarUtils.getCurrentYear() - 1900);
                    startDate.setMonth(CalendarUtils.getCurrentMonth() - 1);
                    startDate.setDate(CalendarUtils.getCurrentDay());
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    endDate.setYear(CalendarUtils.getCurrentYear() - 1900);
                    endDate.setMonth(CalendarUtils.getCurrentMonth() - 1);
                    endDate.setDate(CalendarUtils.getCurrentDay() + 1);
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);
                }
                DateRangePickerDialog dateRangePickerDialog = DateRangePickerDialog.newInstance(startDate.getTime(), endDate.getTime(), view.getId() == R.id.siv_dlock_auth_manager_start_date);
                dateRangePickerDialog.setOnDateSelectListener(new DateRangePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(CustomDate startDate, CustomDate endDate) {
                        // Both ends are replaced, then the holiday rule is checked again so a new
                        // range reaching into another year prompts again.
                        timeBucket.begin_time = CalendarUtils.toMillis(startDate);
                        timeBucket.end_time = CalendarUtils.toMillis(endDate);
                        setSkipHolidayValid(timeBucket.skip_holiday_valid, new Date(timeBucket.begin_time), new Date(timeBucket.end_time));
                    }
                });
                dateRangePickerDialog.show(getSupportFragmentManager(), "data_set_dialog");
                break;
            case R.id.siv_dlock_auth_manager_start_time:
            case R.id.siv_dlock_auth_manager_end_time:
                Date startTime = new Date(timeBucket.begin_time);
                Date endTime = new Date(timeBucket.end_time);
                // Unlike the date path, these defaults are stored at once: today 00:00:00 to ten
                // years ahead at 23:59:59. The date fields then show them too.
                if (timeBucket.begin_time == 0 && timeBucket.end_time == 0) {
                    startTime.setYear(CalendarUtils.getCurrentYear() - 1900);
                    startTime.setMonth(CalendarUtils.getCurrentMonth() - 1);
                    startTime.setDate(CalendarUtils.getCurrentDay());
                    startTime.setHours(0);
                    startTime.setMinutes(0);
                    startTime.setSeconds(0);

                    endTime.setYear(CalendarUtils.getCurrentYear() - 1900 + 10);
                    endTime.setMonth(CalendarUtils.getCurrentMonth() - 1);
                    endTime.setDate(CalendarUtils.getCurrentDay());
                    endTime.setHours(23);
                    endTime.setMinutes(59);
                    endTime.setSeconds(59);

                    timeBucket.begin_time = startTime.getTime();
                    timeBucket.end_time = endTime.getTime();
                }

                TimeRangeDialog timeRangeDialog = TimeRangeDialog.newInstance(timeFormat.format(startTime), timeFormat.format(endTime), view.getId() == R.id.siv_dlock_auth_manager_start_time);
                timeRangeDialog.setOnTimeRangeSetListener(new TimeRangeDialog.OnTimeRangeSetListener() {
                    @Override
                    public void onTimeRangeSet(CustomDate startTime, CustomDate endTime) {
                        // Only hours and minutes change. Date and seconds are kept, so an end of
                        // 23:59:59 set to 18:30 becomes 18:30:59.
                        Date start = new Date(timeBucket.begin_time);
                        Date end = new Date(timeBucket.end_time);
                        start.setHours(startTime.hour);
                        start.setMinutes(startTime.min);
                        end.setHours(endTime.hour);
                        end.setMinutes(endTime.min);

                        timeBucket.begin_time = start.getTime();
                        timeBucket.end_time = end.getTime();
                        // The dates are unchanged here, so neither the date fields nor the holiday
                        // rule need rechecking.
                        refreshTimes();
                    }
                });
                timeRangeDialog.show(getSupportFragmentManager(), "time_set_dialog");
                break;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
