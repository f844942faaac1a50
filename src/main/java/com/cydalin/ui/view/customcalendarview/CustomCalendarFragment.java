/*
 * Bottom-anchored dialog for picking a start and an end moment, each built from a calendar day
 * plus an hour and minute. Its arguments carry both times as millis, which endpoint is active, and
 * a Type ordinal that decides which of the range buttons, date view and time view are shown. Only
 * one endpoint is edited at a time: the views show the active one, and saveCurrentDate copies
 * their values back before the active endpoint changes or the dialog finishes. On finish the
 * listener, if set, receives both endpoints converted back to millis, and the dialog closes.
 */
package com.cydalin.ui.view.customcalendarview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

public class CustomCalendarFragment extends DialogFragment implements View.OnClickListener {
    private Button startButton;
    private Button endButton;
    private CalendarDateView dateView;
    private CalendarTimeView timeView;
    private TextView finishButton;
    private TextView cancelButton;
    /**
     * True while the start endpoint is the one being edited.
     */
    private boolean isStart = true;
    private OnDateSelectedListener listener;
    private Activity activity;
    private CustomDate startDate;
    private CustomDate endDate;
    /**
     * Stored as the Type ordinal, matching what newInstance puts in the arguments.
     */
    private int type = Type.NORMAL.ordinal();
    private boolean validateRange = true;

    public static CustomCalendarFragment newInstance(long startTime, long endTime, boolean isStart, Type type) {
        CustomCalendarFragment calendarFragment = new CustomCalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putBoolean("is_start", isStart);
        // The enum travels as its ordinal, so reordering Type changes what saved arguments mean.
        bundle.putInt("type", type.ordinal());
        calendarFragment.setArguments(bundle);
        return calendarFragment;
    }

    public static CustomCalendarFragment newInstance(long startTime, long endTime, boolean isStart) {
        CustomCalendarFragment calendarFragment = new CustomCalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putBoolean("is_start", isStart);
        // This overload always uses NORMAL.
        bundle.putInt("type", Type.NORMAL.ordinal());
        calendarFragment.setArguments(bundle);
        return calendarFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
        setCancelable(true);
        // Dates are read here, before any view exists, so onViewCreated can hand them to the
        // views.
        initDates(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Full display width, content height, pinned to the bottom edge.
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The calendar and the time pickers both start from the active endpoint; the two colors
        // are passed on for normal and selected days.
        dateView.setupCards(isStart ? getStartMillis() : getEndMillis(), ResourceUtil.getColor(R.color.public_color_text_explain), ResourceUtil.getColor(R.color.public_color_text_primary));
        timeView.setupTime(isStart ? startDate : endDate);
    }

    private void initDates(Bundle savedInstanceState) {
        long startTime = 0, endTime = 0;
        // Without arguments both times stay 0, which is not negative, and isStart and type keep
        // their field defaults.
        if (getArguments() != null) {
            endTime = getArguments().getLong("end_time");
            startTime = getArguments().getLong("start_time");
            isStart = getArguments().getBoolean("is_start");
            type = getArguments().getInt("type");
        }
        // A negative time replaces both: with now = T, start becomes T and end becomes T +
        // 86,400,000 ms, one day later.
        if (startTime < 0 || endTime < 0) {
            startTime = System.currentTimeMillis();
            endTime = startTime + 24 * 60 * 60 * 1000L;
        }
        startDate = CalendarUtils.fromMillis(startTime);
        endDate = CalendarUtils.fromMillis(endTime);
    }

    private void initViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.tv_calendar_cancel);
        finishButton = (TextView) view.findViewById(R.id.tv_calendar_finish);
        startButton = (Button) view.findViewById(R.id.btn_calendar_start_time);
        endButton = (Button) view.findViewById(R.id.btn_calendar_end_time);
        startButton.setSelected(isStart);
        endButton.setSelected(!isStart);

        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        dateView = (CalendarDateView) view.findViewById(R.id.view_calendar_date);
        timeView = (CalendarTimeView) view.findViewById(R.id.ll_calendar_hour);
        // DATE_POINT keeps only the date, TIME_POINT only the time, DATE hides the time, and TIME
        // hides the date and shows view_hold; NORMAL changes nothing.
        if (type == Type.DATE_POINT.ordinal()) {
            view.findViewById(R.id.ll_calendar_menu).setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        } else if (type == Type.TIME_POINT.ordinal()) {
            view.findViewById(R.id.ll_calendar_menu).setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
            view.findViewById(R.id.ll_calendar_date).setVisibility(View.GONE);
        } else if (type == Type.DATE.ordinal()) {
            timeView.setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
        } else if (type == Type.TIME.ordinal()) {
            view.findViewById(R.id.view_hold).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_calendar_date).setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_calendar_cancel:
                dismiss();
                break;
            case R.id.tv_calendar_finish:
                // Saves what the views show into the active endpoint before both endpoints are
                // read.
                saveCurrentDate();
                if (!validateRange && getStartMillis() > getEndMillis()) {
                    ToastUtils.showShort(activity, R.string.doorlock_edit_time_error1);
                    return;
                }
                // With no listener, the dialog just closes.
                if (listener != null) {
                    listener.onDateSelected(getStartMillis(), getEndMillis());
                }
                dismiss();
                break;
            case R.id.btn_calendar_start_time:
                // Saving before isStart flips stores the edits under the endpoint that was being
                // shown, not the new one.
                saveCurrentDate();
                isStart = true;
                updateSelection();
                // Loads the newly active endpoint's hour and minute into the pickers.
                timeView.updateTime(isStart ? startDate : endDate);
                break;
            case R.id.btn_calendar_end_time:
                saveCurrentDate();
                isStart = false;
                updateSelection();
                timeView.updateTime(isStart ? startDate : endDate);
                break;
        }
    }


    private void saveCurrentDate() {
        if (isStart) {
            // Takes the day from the calendar first and then overwrites hour and minute from the
            // pickers, so the picked time wins over any time in the calendar's value.
            startDate = dateView.getCurDate();
            startDate = timeView.fillTime(startDate);
        } else {
            endDate = dateView.getCurDate();
            endDate = timeView.fillTime(endDate);
        }
    }

    private void updateSelection() {
        startButton.setSelected(isStart);
        endButton.setSelected(!isStart);
        // Resets all calendar cards to the newly active endpoint.
        dateView.setTime(isStart ? getStartMillis() : getEndMillis());
    }

    private long getStartMillis() {
        // Converts the stored fields back to millis on each call, so results follow the latest
        // saveCurrentDate.
        return CalendarUtils.toMillis(startDate);
    }

    private long getEndMillis() {
        return CalendarUtils.toMillis(endDate);
    }

    public void setValidateRange(boolean validateRange) {
        this.validateRange = validateRange;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long startTime, long endTime);
    }

    /**
     * Same effect as setListener; setting null removes the listener.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        setListener(listener);
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public enum Type {
        /**
         * Order matters: the constants are stored and compared by ordinal.
         */
        NORMAL, DATE, TIME, DATE_POINT, TIME_POINT,
    }
}
