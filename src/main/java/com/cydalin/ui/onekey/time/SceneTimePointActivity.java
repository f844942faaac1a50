/*
 * Holds the editing state of one time-point trigger: startTime is a millisecond offset within the
 * day, and startDate is an absolute millisecond date that counts only when hasDate is true.
 * loadFromIntent fills this state from the scene's trigger list or from defaults. The date and
 * time pickers update it through their callbacks, and refreshUI redraws from it. refreshUI also
 * enforces the rule that a fixed date disables the weekday and holiday controls. saveEdit turns
 * the state into a TriggerTimeRange in seconds and writes it back into the current scene.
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
 * Edits one time-point trigger of the current scene. An INDEX extra of 0 or more replaces that
 * entry of getTimingV2 on save; a missing or negative INDEX appends a new one.
 */
public class SceneTimePointActivity extends BaseSpotmauActivity implements View.OnClickListener {

    // Time-only picker values are offsets from 2000-01-01 00:00 (UTC+8)
    private static final long TIME_BASE = 946656000000L;

    private TextView dateText, timeText;
    private View dateLayout, timeLayout, weekLayout, holidayLayout;
    /**
     * Absolute epoch milliseconds; when the trigger has no date it is set to the current time, so
     * the date picker opens on today.
     */
    private long startDate;
    /**
     * Milliseconds since midnight, from trig_bgn_time seconds × 1000; for example 08:30 is stored
     * as 30,600,000.
     */
    private long startTime;
    private TextView[] repeatViews = new TextView[7];
    /**
     * Index 0..6 stands for weekday value 1..7 as stored in week_valid.
     */
    private final boolean[] weekSelected = new boolean[7];
    private CustomTitlebar titleBar;
    private Context context;
    /**
     * Position in getTimingV2 being edited, or -1 when a new trigger is being added.
     */
    private int index = -1;
    private LinearLayout holidayToggle;
    private View deleteButton;
    /**
     * True when the trigger is tied to one calendar date instead of weekly repeats; the delete
     * button clears it.
     */
    private boolean hasDate = false;
    private boolean timeSet = false;

    @Override
    public void initData() {
        context = this;

        holidayToggle = (LinearLayout) findViewSafely(R.id.scene_date_holiday);
        // Defaults to selected; loadFromIntent overrides it when the trigger being edited has a
        // repeat.
        holidayToggle.setSelected(true);
        holidayToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holidayToggle.setSelected(!holidayToggle.isSelected());
            }
        });

        dateText = (TextView) findViewSafely(R.id.text_date_start);
        timeText = (TextView) findViewSafely(R.id.text_date_end);
        deleteButton = findViewSafely(R.id.image_date_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hasDate = false;
                refreshUI();
            }
        });

        dateLayout = findViewById(R.id.layout_date);
        timeLayout = findViewById(R.id.layout_time);
        weekLayout = findViewById(R.id.layout_week);
        holidayLayout = findViewById(R.id.layout_holiday);
        dateLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        // Must run after holidayToggle is found, because it sets that view's state; it also sets
        // index, which initTitleBar reads next, and refreshUI comes last because it draws the
        // state loaded here.
        loadFromIntent();
        initTitleBar();
        refreshUI();
    }

    private void initTitleBar( ) {
        String title = ResourceUtil.getString(R.string.scene_time_point_title);
        if (index >= 0) {
            // The 1-based position is appended to the title, so index 0 shows the title followed
            // by 1.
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
                        // loadFromIntent always sets timeSet, so saving is allowed even on a new
                        // trigger whose time was never picked; it then saves 00:00.
                        if (timeSet) {
                            saveEdit();
                        } else {
                            ToastUtils.showShort(context, R.string.scene_time_select_tip);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date:
                if (dateLayout.isEnabled()) {
                    showDatePicker(true);
                }
                break;
            case R.id.layout_time:
                showTimePicker(true);
                break;
        }
    }

    /**
     * A new trigger starts from an empty TriggerTimeRange, so its repeat is null and it gets no
     * date, all seven days and the default holiday state.
     */
    private void loadFromIntent() {
        TriggerTimeRange trigger = new TriggerTimeRange();
        Intent intent = getIntent();
        index = intent.getIntExtra("INDEX", -1 );
        if (index >= 0) {
            trigger = SceneManager.getInstance().getCurrentScene().getTimingV2().get(index);
            // Stored seconds are widened to long before the ×1000, so the millisecond value cannot
            // overflow int.
            startTime = trigger.trig_bgn_time.intValue() * 1000L;
        } else {
            startTime = 0;
        }
        timeSet = true;
        if (trigger.repeat == null || trigger.repeat.begin_time == null) {
            startDate = 0;
        } else {
            startDate = trigger.repeat.begin_time.intValue() * 1000L;
        }
        // Zero or a missing begin_time means no fixed date.
        if (startDate > 0 ) {
            hasDate = true;
        } else {
            startDate = System.currentTimeMillis();
        }


        List<Integer>  repeat = null;
        if (trigger.repeat != null) {
            repeat = trigger.repeat.week_valid;
            // Only read when a repeat exists; otherwise the toggle keeps the selected default from
            // initData.
            holidayToggle.setSelected(trigger.repeat.skip_holiday_valid);
        }
        initRepeatViews(repeat);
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
                    // While a date is set the week row is disabled and taps are ignored.
                    if (!weekLayout.isEnabled()) {
                        return;
                    }
                        // The last selected day cannot be turned off, so a weekday rule keeps at
                        // least one day.
                        if (weekSelected[day] && countSelectedDays() == 1) {
                            ToastUtils.showShort(context, R.string.scene_need_set_week_one);
                            return;
                        }
                        weekSelected[day] = !weekSelected[day];
                        repeatViews[day].setBackgroundResource(weekSelected[day]?R.drawable.bg_circle_color:R.drawable.bg_circle_color_disable);
                        // refreshUI also redraws every day view and, when no date is set, refills
                        // an empty selection.
                        refreshUI();
                }
            });
        }
    }

    /**
     * A null or empty list selects all seven days; otherwise index i is selected when the list
     * contains i+1, so [1, 3] selects indices 0 and 2.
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
     * When a date is set, all seven values 1..7 are added whatever weekSelected holds. refreshUI
     * clears weekSelected in that state, so without this check the list would be empty.
     */
    private ArrayList<Integer> buildWeekList() {
        ArrayList<Integer> repeat = new ArrayList<Integer>();
        for (int i = 1; i <= 7; i++) {
            if (weekSelected[i - 1] || hasDate) {
                repeat.add(i);
            }
        }
        return repeat;
    }

    public void refreshWeekViews() {
        for (int i = 0; i < weekSelected.length; i++) {
            repeatViews[i].setBackgroundResource(weekSelected[i]?R.drawable.bg_circle_color:R.drawable.bg_circle_color_disable);
        }
    }

    private void showDatePicker(boolean isStart) {
        // TIME_BASE is passed as the picker's second value; the callback stores only the first
        // date.
        CustomCalendarFragment customCalendarFragment = CustomCalendarFragment.newInstance(startDate,
                TIME_BASE, isStart, CustomCalendarFragment.Type.DATE_POINT);
        customCalendarFragment.show(getSupportFragmentManager(), "date");
        customCalendarFragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long startDate, long endDate) {
                hasDate = true;
                timeSet = true;
                SceneTimePointActivity.this.startDate = startDate;
                refreshUI();
            }
        });
    }

    private void refreshUI() {
        // A fixed date disables the weekday and holiday controls.
        holidayLayout.setEnabled(!hasDate);
        weekLayout.setEnabled(!hasDate);
        holidayToggle.setEnabled(!hasDate);

        if (hasDate) {
            dateText.setText(TimeFormatter.formatDate(startDate));
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            dateText.setText(getString(R.string.scene_date_select));
            deleteButton.setVisibility(View.GONE);
        }

        if (timeSet) {
            timeText.setText(TimeFormatter.formatTime(startTime));
        }

        dateLayout.setEnabled(true);
        // With a date every day is cleared, so the week row looks off. Without a date and with
        // nothing selected, for example right after the delete button clears the date, every day
        // is selected again, so a weekday rule never has zero days.
        if (hasDate) {
            setAllWeekDays(false);
        } else if (countSelectedDays() == 0) {
            setAllWeekDays(true);
        }
        refreshWeekViews();
    }

    private void setAllWeekDays(boolean value) {
        for (int i = 0; i < weekSelected.length; i++) {
            weekSelected[i] = value;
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

    private void showTimePicker(boolean isStart) {
        // The picker works on full timestamps, so the in-day offset is shifted onto TIME_BASE and
        // shifted back in the callback: 08:30 is shown as 946,656,000,000 + 30,600,000 and stored
        // again as 30,600,000.
        long startTimeShow = startTime + TIME_BASE;
        CustomCalendarFragment customCalendarFragment = CustomCalendarFragment.newInstance(startTimeShow,
                TIME_BASE, isStart, CustomCalendarFragment.Type.TIME_POINT);
        customCalendarFragment.show(getSupportFragmentManager(), "time");
        customCalendarFragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long startTime, long endTime) {
                timeSet = true;
                SceneTimePointActivity.this.startTime = startTime - TIME_BASE;
                refreshUI();
            }
        });
    }


    private void saveEdit() {

        TriggerTimeRange newTrigger = new TriggerTimeRange();
        // Milliseconds back to seconds within the day, e.g. 30,600,000 becomes 30600.
        newTrigger.trig_bgn_time = (int)( startTime/ 1000);
        TimeRange newRepeat = new TimeRange();
        if (hasDate) {
            // The picked date is reset to its midnight through CustomDate, so any time of day left
            // in startDate is dropped before the chosen time is added.
            CustomDate startClear = CalendarUtils.fromMillis(startDate);
            startClear.hour=0;
            startClear.min=0;
            startClear.sec=0;

            startDate = CalendarUtils.toMillis(startClear);

            // begin_time is the absolute second of the chosen date plus time. For example,
            // midnight of the picked day plus 30,600,000 ms gives the epoch second of 08:30 on
            // that day. Holiday skipping is forced off for a one-date trigger.
            newRepeat.begin_time = (int)((startDate + startTime)/ 1000);
            newRepeat.skip_holiday_valid = false;
        } else {
            newRepeat.skip_holiday_valid = holidayToggle.isSelected();
        }
        newRepeat.week_valid = buildWeekList();
        newTrigger.repeat = newRepeat;
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        List<TriggerTimeRange> timing = scene.getTimingV2();
        // An existing entry is replaced in place; a new one is added at the end of the scene's
        // list.
        if (index >= 0) {
            timing.set(index, newTrigger);
        } else {
            timing.add(newTrigger);
        }
        // Runs after the list changes so the scene can update its mode from the new trigger set.
        scene.updateSceneMode();
        finish();
        Logs.debug("SceneTimeRuleActivity", "end saveEdit" + scene.toString());
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_activity_time_point;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
