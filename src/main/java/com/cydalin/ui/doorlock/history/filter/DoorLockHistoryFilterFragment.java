/*
 * Shows a translucent, untitled dialog where the user picks which household members and what time
 * range to filter lock history by, then reports the choice through FilterListener. A MessageFilter
 * supplies the member items, by default a DoorLockHistoryFilterProvider. FilterAdapter shows them
 * in a three-column grid, with a start/end time row added as the adapter's footer. startTime and
 * endTime hold epoch milliseconds, with -1 meaning unset, and the calendar picker, reset and the
 * footer texts all read or write them. setFilterListener must be called before OK is tapped,
 * because submitFilter calls the listener without a null check.
 */
package com.cydalin.ui.doorlock.history.filter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.filter.FilterAdapter;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.ui.message.filter.MessageFilter;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DoorLockHistoryFilterFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Supplies the filter items and resets their selection; initViews creates one only if it is
     * still null.
     */
    private MessageFilter provider;
    private TextView okView;
    private TextView resetView;
    private FilterListener filterListener;
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private SettingItemView startTimeItem;
    private SettingItemView endTimeItem;
    /**
     * -1 marks a bound as unset: formatTime then shows nothing, and showTimePicker replaces both
     * bounds with a default range.
     */
    private long startTime = -1;
    private long endTime = -1;

    public DoorLockHistoryFilterFragment() {

    }

    /**
     * The arguments are an empty bundle, so all state starts from the field defaults.
     */
    public static DoorLockHistoryFilterFragment newInstance() {
        Bundle args = new Bundle();

        DoorLockHistoryFilterFragment fragment = new DoorLockHistoryFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_history_filter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By onActivityCreated the DialogFragment has created its dialog, so getDialog() returns
        // it here; the slide animation style is applied to its window.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = R.style.anim_style_right_in_out;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View contentView) {
        // Tapping the area around the panel dismisses the dialog without submitting anything.
        contentView.findViewById(R.id.fl_lock_history_outside).setOnClickListener(this);
        okView = (TextView) contentView.findViewById(R.id.tv_lock_history_ok);
        resetView = (TextView) contentView.findViewById(R.id.tv_lock_history_reset);
        okView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        // Keeps a provider set earlier; otherwise it builds the door-lock one, tagged with this
        // class name.
        if (provider == null) {
            provider = new DoorLockHistoryFilterProvider("DoorLockHistoryFilterFragment");
        }

        adapter = new FilterAdapter(getActivity(), provider);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_lock_history_list);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // 时间纳入查询条件中
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_filter_time, recyclerView, false);
        // The time row was inflated against the RecyclerView for its layout params but not
        // attached; addFooterView places it after the member items.
        startTimeItem = (SettingItemView) view.findViewById(R.id.filter_siv_setting_start_time);
        startTimeItem.setOnClickListener(this);

        endTimeItem = (SettingItemView) view.findViewById(R.id.filter_siv_setting_end_time);
        endTimeItem.setOnClickListener(this);

        adapter.addFooterView(view);
        // Each position's column span, out of the three columns set above, is whatever
        // adapter.isHeader returns for it.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position);
            }
        });
        // Writes the initial texts; with both times at -1 they come out empty.
        updateTimeTexts();
    }

    private void updateTimeTexts() {
        startTimeItem.getContentTextView().setText(formatTime(startTime));
        endTimeItem.getContentTextView().setText(formatTime(endTime));
    }

    /**
     * Builds the user-id list from items that are selected, enabled, not headers and not the "all"
     * entry, with type "user_id", parsing each value with Integer.valueOf. userIds stays null
     * rather than empty when nothing qualifies, for example when only "all" is selected. The times
     * are passed on as they are, possibly -1.
     */
    private void submitFilter() {
        ArrayList<Integer> userIds = null;
        if(!CollectionUtils.isEmpty(adapter.getItems())) {
            for (FilterItem item : adapter.getItems()) {
                if (!item.isHeader && !item.isAll && item.selected) {
                    String type = item.type;
                    if (type.equals("user_id")) {
                        if (item.enabled) {
                            if(userIds==null){
                                userIds = new ArrayList<>();
                            }
                            userIds.add(Integer.valueOf(item.value));
                        }
                    }
                }
            }
        }
        filterListener.onFilter(userIds,startTime,endTime);
    }

    /**
     * Returns everything to its starting state: both times to -1 and item selection to the
     * provider's default, then redraws the grid and the time texts. The dialog stays open.
     */
    private void resetFilter() {
        startTime = -1;
        endTime = -1;
        provider.resetSelection(adapter.getItems());
        adapter.notifyDataSetChanged();
        updateTimeTexts();
    }

    private void showTimePicker(final boolean isStart) {
        if(getActivity()==null){
            return;
        }
        // If either bound is unset, both are replaced, so a half-set range is never handed to the
        // picker. Ten days is 10*24*60*60*1000 = 864,000,000 ms. The defaults stay in the fields
        // even if the picker is closed without a choice, so OK then submits them.
        if(startTime <0 || endTime <0){
            // 默认选中最近10天
            startTime = System.currentTimeMillis()-10*24*60*60*1000;
            endTime = System.currentTimeMillis();
        }
        // isStart tells the calendar which end is being edited; both current bounds are passed in.
        CustomCalendarFragment fragment = CustomCalendarFragment.newInstance(startTime,endTime,isStart);
        fragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long startDate, long endDate) {
                startTime =startDate;
                endTime = endDate;
                updateTimeTexts();
            }
        });
        // Shown through the child fragment manager, so the picker belongs to this dialog.
        fragment.show(getChildFragmentManager(), "DoorLockHistoryFilterFragment");
    }

    /**
     * Returns null for unset values, which TextView shows as empty text. Otherwise it builds a new
     * formatter per call in the device locale, with year/month/day and 24-hour time.
     */
    private String formatTime(long time) {
        if (time < 0) {
            return null;
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * OK submits and then dismisses; reset and the two time rows keep the dialog open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_lock_history_outside:
                this.dismiss();
                break;
            case R.id.tv_lock_history_ok:
                submitFilter();
                this.dismiss();
                break;
            case R.id.tv_lock_history_reset:
                resetFilter();
                break;
            case R.id.filter_siv_setting_start_time:
                showTimePicker(true);
                break;
            case R.id.filter_siv_setting_end_time:
                showTimePicker(false);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the chosen user ids (null when none) and the start and end in milliseconds (-1 when
     * unset).
     */
    public interface FilterListener{
        void onFilter(ArrayList<Integer> userIds, long startTime, long endTime);
    }

    public void setFilterListener(FilterListener listener){
        this.filterListener = listener;
    }


}
