/*
 * Edits a time-range trigger of the current scene, with a start and end time of day, an optional
 * date span, weekdays and a holiday-skip flag. loadFromIntent fills the state from the INDEX-th
 * entry of getTimingV2 or from defaults. The date and time pickers update the fields through their
 * callbacks, and refreshUI redraws the texts. Times are millisecond offsets from midnight; an end
 * at or before the start is moved into the next day by adding 24 h, so endTime may exceed
 * 86,400,000. saveEdit converts everything to seconds and replaces or appends the trigger, then
 * finishes.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimeRange;
import com.cydalin.spotmau.scene.bean.TriggerTimeRange;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

import java.util.ArrayList;
import java.util.List;

/**
 * An INDEX extra of 0 or more edits that entry; a missing or negative INDEX adds a new range on
 * save.
 */
public class SceneTimeRuleActivity extends BaseSpotmauActivity implements View.OnClickListener {

    // Time-only picker values are offsets from 2000-01-01 00:00 (UTC+8)
    private static final long TIME_BASE = 946656000000L;

    private TextView startDateText, endDateText, startTimeText, endTimeText;
    private View startDateLayout, endDateLayout, startTimeLayout, endTimeLayout;
    /**
     * Absolute epoch milliseconds; meaningful for saving only when hasDate is true.
     */
    private long startDate, endDate;
    /**
     * Milliseconds since midnight; endTime may be up to about 48 h when the range runs overnight.
     */
    private long startTime, endTime;
    private TextView[] repeatViews = new TextView[7];
    private final boolean[] weekSelected = new boolean[7];
    private CustomTitlebar titleBar;
    private Context context;
    private int index = -1;
    private LinearLayout holidayToggle;
    private boolean hasDate = false;
    /**
     * Saving is blocked until this is true; it is preset only when an existing trigger is edited,
     * and either picker sets it.
     */
    private boolean hasTime = false;

    @Override
    public void initData() {
        context = this;
        holidayToggle = (LinearLayout) findViewSafely(R.id.scene_date_holiday);
        holidayToggle.setSelected(true);
        holidayToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holidayToggle.setSelected(!holidayToggle.isSelected());
            }
        });

        startDateText = (TextView) findViewSafely(R.id.text_date_start);
        endDateText = (TextView) findViewSafely(R.id.text_date_end);
        startTimeText = (TextView) findViewSafely(R.id.text_time_start);
        endTimeText = (TextView) findViewSafely(R.id.text_time_end);
        startDateLayout = findViewById(R.id.layout_date_start);
        endDateLayout = findViewById(R.id.layout_date_end);
        startTimeLayout = findViewById(R.id.layout_time_start);
        endTimeLayout = findViewById(R.id.layout_time_end);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        // Sets index and the time, date and weekday state before refreshUI draws it and
        // initTitleBar builds the numbered title.
        loadFromIntent();
        refreshUI();
        initTitleBar();
    }

    private void initTitleBar() {
        String title = ResourceUtil.getString(R.string.scene_time_range_title);
        if (index >= 0) {
            // Appends the 1-based position, e.g. index 2 adds 3.
            title += index + 1;
        }
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showTitleAndRight(title, ResourceUtil.getString(R.string.modify_finish));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View view) {
                switch (btnType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        if (hasTime) {
                            saveEdit();
                        } else {
                            ToastUtils.showShort(context, R.string.scene_time_select_tip);
                        }
                        break;
                }
            }
        });
    }

    private void initRepeatViews( List<Integer> repeat ) {
        setWeekSelection(repeat);

        repeatViews[0] = (TextView) findViewById(R.id.scene_date_repeat_1);
        repeatViews[1] = (TextView) findViewById(R.id.scene_date_repeat_2);
        repeatViews[2] = (TextView) findViewById(R.id.scene_date_repeat_3);
        repeatViews[3] = (TextView) findViewById(R.id.scene_date_repeat_4);
        repeatViews[4] = (TextView) findViewById(R.id.scene_date_repeat_5);
        repeatViews[5] = (TextView) findViewById(R.id.scene_date_repeat_6);
        repeatViews[6] = (TextView) findViewById(R.id.scene_date_repeat_7);
        for (int i = 0; i < weekSelected.length; i++) {
            repeatViews[i].setBackgroundResource(weekSelected[i]?R.drawable.bg_circle_color:R.drawable.bg_circle_color_disable);
            final int day = i;
            repeatViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                        // The last selected day cannot be deselected, so buildWeekList always gets
                        // at least one day from clicks.
                        if (weekSelected[day] && countSelectedDays() == 1) {
                            ToastUtils.showShort(context, R.string.scene_need_set_week_one);
                            return;
                        }
                        weekSelected[day] = !weekSelected[day];
                        repeatViews[day].setBackgroundResource(weekSelected[day]?R.drawable.bg_circle_color:R.drawable.bg_circle_color_disable);

                }
            });
        }
    }

    private int countSelectedDays() {
        int count =0;
        for (int i = 0; i < weekSelected.length; i++) {
            if (weekSelected[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null or empty selects all seven days; otherwise index i is selected when the list holds i+1.
     */
    public void setWeekSelection(List<Integer> repeat) {
        for (int i = 0 ; i < 7 ; i ++) {
            if (null == repeat || repeat.isEmpty() ||
                    repeat.contains(i+1)) {
                weekSelected[i] = true;
            } else {
                weekSelected[i] = false;
            }
        }
    }

    /**
     * Collects weekday values 1..7 for the selected indices only; unlike the time-point screen, a
     * date span does not force all days.
     */
    private ArrayList<Integer> buildWeekList() {
        ArrayList<Integer> repeat = new ArrayList<Integer>();

        for (int i = 1 ; i <= 7 ; i ++) {
            if (!weekSelected[i-1]) {
                continue;
            }
            repeat.add(i);
        }
        return repeat;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date_start:
                showDatePicker(true);
                break;
            case R.id.layout_date_end:
                showDatePicker(false);
                break;
            case R.id.layout_time_start:
                showTimePicker(true);
                break;
            case R.id.layout_time_end:
                showTimePicker(false);
                break;
        }
    }

    private void loadFromIntent() {
        TriggerTimeRange trigger = new TriggerTimeRange();
        Intent intent = getIntent();
        index = intent.getIntExtra("INDEX", -1 );
        if (index >= 0) {
            trigger = SceneManager.getInstance().getCurrentScene().getTimingV2().get(index);
            startTime = trigger.trig_bgn_time.intValue() * 1000L;
            endTime = trigger.trig_end_time.intValue() * 1000L;
            hasTime = true;
        } else {
            startTime = 0L;
            // A new range defaults to 00:00 through 23:59, i.e. 86,340,000 ms.
            endTime = 24 * 3600000L - 60000L;
        }

        // Overnight range: start 22:00 (79,200,000) and end 06:00 (21,600,000) becomes end
        // 108,000,000, which is 06:00 on the next day. Equal times also become a full 24 h span.
        if (endTime <= startTime) {
            endTime += 24 * 3600000L;
        }

        if (trigger.repeat == null || trigger.repeat.begin_time == null) {
            startDate = 0;
            endDate = 0;
        } else {
            startDate = trigger.repeat.begin_time.intValue() * 1000L;
            // end_time is read only when begin_time is present.
            endDate = trigger.repeat.end_time.intValue() * 1000L;
        }
        if (startDate > 0) {
            hasDate = true;
        } else {
            startDate = System.currentTimeMillis();
            // Without a stored date, the pickers open on today through tomorrow.
            endDate = startDate + 24 * 3600000;
        }

        List<Integer>  repeat = null;
        if (trigger.repeat != null) {
            repeat = trigger.repeat.week_valid;
            // The holiday toggle keeps its selected default when the trigger has no repeat.
            holidayToggle.setSelected(trigger.repeat.skip_holiday_valid);
        }
        initRepeatViews(repeat);
    }

    private void showDatePicker(boolean isStart) {
        CustomCalendarFragment customCalendarFragment = CustomCalendarFragment.newInstance(startDate,
                endDate, isStart, CustomCalendarFragment.Type.DATE);
        customCalendarFragment.show(getSupportFragmentManager(), "date");
        customCalendarFragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long startDate, long endDate) {
                hasDate = true;
                // Picking a date also allows saving, even if no time was picked; a new range then
                // keeps the 00:00 to 23:59 default.
                hasTime = true;
                SceneTimeRuleActivity.this.startDate = startDate;
                SceneTimeRuleActivity.this.endDate = endDate;
                refreshUI();
            }
        });
    }

    private void refreshUI() {
        // Without a date the date texts are left as the layout sets them.
        if (hasDate) {
            startDateText.setText(TimeFormatter.formatDate(startDate));
            endDateText.setText(TimeFormatter.formatDate(endDate));
        }
        if (hasTime) {
            startTimeText.setText(TimeFormatter.formatTime(startTime));
            String endTimeText2 = TimeFormatter.formatTime(endTime);
            // An end past midnight is shown with a next-day prefix, e.g. 108,000,000 ms shows as
            // that prefix followed by 06:00.
            if (endTime >= 24 * 3600000) {
                endTimeText2 = "次日" + endTimeText2;
            }
            endTimeText.setText(endTimeText2);
        }
    }

    private void showTimePicker(boolean isStart) {
        // The picker gets a single-day end time, so a next-day end is folded back by 24 h before
        // TIME_BASE is added; 108,000,000 is shown as 21,600,000.
        long endTimeShow = endTime >= 24 * 3600000 ? endTime - 24 * 3600000 : endTime;
        CustomCalendarFragment customCalendarFragment = CustomCalendarFragment.newInstance(startTime + TIME_BASE,
                endTimeShow + TIME_BASE, isStart, CustomCalendarFragment.Type.TIME);
        customCalendarFragment.show(getSupportFragmentManager(), "time");
        customCalendarFragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long startTime, long endTime) {
                hasTime = true;
                SceneTimeRuleActivity.this.startTime = startTime - TIME_BASE;
                SceneTimeRuleActivity.this.endTime = endTime - TIME_BASE;
                // The same overnight rule as loadFromIntent: an end not after the start is moved
                // into the next day.
                if (SceneTimeRuleActivity.this.startTime >= SceneTimeRuleActivity.this.endTime) {
                    SceneTimeRuleActivity.this.endTime = (int) (SceneTimeRuleActivity.this.endTime + 24 * 3600000L);
                }
                refreshUI();
            }
        });
    }

    private void saveEdit() {
        // Compares the raw picked dates, so a start day after the end day is refused with a toast
        // and nothing is saved.
        if (startDate > endDate) {
            ToastUtils.showShort(context, R.string.dlock_setdate_startbig);
            return;
        }
        TriggerTimeRange newTrigger = new TriggerTimeRange();
        newTrigger.trig_bgn_time = (int) (startTime / (1000L));
        // For an overnight range this goes past one day in seconds, e.g. 108000 for 06:00 next
        // day.
        newTrigger.trig_end_time = (int) (this.endTime / ((1000L)));

        TimeRange newRepeat = new TimeRange();
        // Without a date, begin_time and end_time stay unset on the new TimeRange.
        if (hasDate) {
            CustomDate startDateClear = CalendarUtils.fromMillis(startDate);
            startDateClear.hour = 0;
            startDateClear.min = 0;
            startDateClear.sec = 0;
            // The span starts at 00:00:00 of the start day.
            newRepeat.begin_time = (int) (CalendarUtils.toMillis(startDateClear) / ((1000L)));

            CustomDate endDateClear = CalendarUtils.fromMillis(endDate);
            endDateClear.hour = 23;
            endDateClear.min = 59;
            endDateClear.sec = 59;
            // The span ends at 23:59:59 of the end day, so both whole days are included.
            newRepeat.end_time = (int) (CalendarUtils.toMillis(endDateClear) / ((1000L)));
        }
        // Unlike the time-point screen, the holiday flag is saved even when a date span is set.
        newRepeat.skip_holiday_valid = holidayToggle.isSelected();

        newRepeat.week_valid = buildWeekList();

        newTrigger.repeat = newRepeat;

        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        List<TriggerTimeRange> timing = scene.getTimingV2();
        // Replaces the edited entry or appends a new one, then lets the scene update its mode
        // before closing.
        if (index >= 0) {
            timing.set(index, newTrigger);
        } else {
            timing.add(newTrigger);
        }
        scene.updateSceneMode();
        finish();
        Logs.debug("SceneTimeRuleActivity", "end saveEdit" + scene.toString());
    }


    @Override
    public int getLayoutId() {
        return R.layout.scene_activity_time_rule;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
