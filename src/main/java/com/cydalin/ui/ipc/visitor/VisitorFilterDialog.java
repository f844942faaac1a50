/*
 * A dialog panel that filters one device's visitor records. It combines a grid of filter options
 * from FilterAdapter, backed by a VisitorFilterList store, with a footer of start and end time
 * rows that open CustomCalendarFragment. It is created with newInstance so that devId arrives in
 * the arguments; onCreate builds the store that initViews then passes to the adapter. OK saves the
 * selection, turns the chosen items and time range into VisitorCloudFilterParams and passes them
 * to the listener. Reset restores the store's default selection and clears both times.
 */
package com.cydalin.ui.ipc.visitor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cydalin.business.visitor.bean.VisitorCloudFilterParams;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.filter.FilterAdapter;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.ui.message.filter.MessageFilter;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VisitorFilterDialog extends DialogFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View outsideView;
    private View okButton;
    private View resetButton;
    private SettingItemView startTimeItem;
    private SettingItemView endTimeItem;

    private OnFilterConfirmListener listener;

    private FilterAdapter adapter;
    private MessageFilter filterStore;
    private String devId;
    /**
     * -1 marks a time as not chosen; the label and picker logic treat any value of 0 or less as
     * unset.
     */
    private long startTime = -1, endTime = -1;
    private CustomCalendarFragment timePicker;

    /**
     * devId goes through the arguments bundle so that onCreate can read it back.
     */
    public static VisitorFilterDialog newInstance(String devId) {
        Bundle bundle = new Bundle();
        bundle.putString("devId", devId);
        VisitorFilterDialog dialog = new VisitorFilterDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme with no title bar; dimming and the slide animation are added later
        // in applyWindowStyle.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        if (getArguments() != null) {
            devId = getArguments().getString("devId");
        }

        // The store is built once per instance, from the "VisitorFilter" name and this device's
        // id.
        if (filterStore == null) {
            filterStore = new VisitorFilterList("VisitorFilter", getActivity(), devId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visitor_cloud_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        view.setOnClickListener(this);

        outsideView = view.findViewById(R.id.layout_outside);
        outsideView.setOnClickListener(this);

        okButton = view.findViewById(R.id.text_ok);
        okButton.setOnClickListener(this);

        resetButton = view.findViewById(R.id.text_reset);
        resetButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);

        // Option cells are laid out three to a row.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(lm);
        adapter = new FilterAdapter(getActivity(), filterStore);
        recyclerView.setAdapter(adapter);

        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.view_filter_time, recyclerView, false);
        startTimeItem = (SettingItemView) footer.findViewById(R.id.filter_siv_setting_start_time);
        startTimeItem.setOnClickListener(this);
        endTimeItem = (SettingItemView) footer.findViewById(R.id.filter_siv_setting_end_time);
        endTimeItem.setOnClickListener(this);
        // The time rows are added as an adapter footer, so they scroll below the option grid.
        adapter.addFooterView(footer);

        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each position's span size is taken directly from the adapter's isHeader result.
                return adapter.isHeader(position);
            }
        });

        updateTimeLabels();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_ok: {
                // OK applies and then closes; a tap on the outside area closes without applying.
                applyFilter();
                dismiss();
            }
            break;

            case R.id.layout_outside:
                dismiss();
                break;

            case R.id.filter_siv_setting_start_time: {
                showTimePicker(true);
            }
            break;

            case R.id.filter_siv_setting_end_time: {
                showTimePicker(false);
            }
            break;

            case R.id.text_reset: {
                resetFilter();
            }
            break;
        }
    }

    private void updateTimeLabels() {
        // Any value of 0 or less shows an empty label.
        if (startTime > 0) {
            String strTime = formatTime(startTime);
            startTimeItem.getContentTextView().setText(strTime);
        } else {
            startTimeItem.getContentTextView().setText("");
        }

        if (endTime > 0) {
            String strTime = formatTime(endTime);
            endTimeItem.getContentTextView().setText(strTime);
        } else {
            endTimeItem.getContentTextView().setText("");
        }
    }

    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(time));
    }


    /**
     * The local variables shadow the fields, so the picker gets either the default window or the
     * stored range, and the fields stay unchanged until a date is picked.
     */
    private void showTimePicker(boolean start) {
        long startTime;
        long endTime;

        // 未选择时间时默认最近 10 天
        if (this.startTime <= 0 && this.endTime <= 0) {
            Calendar calendar = Calendar.getInstance();
            endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, -10);
            startTime = calendar.getTimeInMillis();
        } else {
            // If only one of the two times is set, the other is passed on as -1.
            startTime = this.startTime;
            endTime = this.endTime;
        }
        timePicker = CustomCalendarFragment.newInstance(startTime, endTime, start, CustomCalendarFragment.Type.NORMAL);
        timePicker.setValidateRange(false);
        timePicker.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long selectedStart, long selectedEnd) {
                // Both times are replaced together and the labels refreshed; nothing reaches the
                // listener until OK.
                VisitorFilterDialog.this.startTime = selectedStart;
                VisitorFilterDialog.this.endTime = selectedEnd;
                updateTimeLabels();
            }
        });
        timePicker.show(getChildFragmentManager(), "TimePicker");
    }


    private void applyFilter() {
        // The selection is saved first, so reopening the dialog shows what was applied.
        filterStore.saveSelection(adapter.getItems());

        VisitorCloudFilterParams filterParams = new VisitorCloudFilterParams();

        List<FilterItem> filterItems = adapter.getItems();

        if (filterItems != null && filterItems.size() > 0) {
            for (FilterItem filterItem : filterItems) {
                // Headers, "all" entries, and disabled or unselected items add nothing to the
                // parameters.
                if (filterItem.isHeader || filterItem.isAll || !filterItem.enabled || !filterItem.selected) {
                    continue;
                }

                if (filterItem.type.equals("visitor_type")) {
                    if (filterParams.types == null) {
                        filterParams.types = new ArrayList<>();
                    }
                    // Values are parsed with Integer.valueOf, so a non-numeric value throws
                    // NumberFormatException.
                    filterParams.types.add(Integer.valueOf(filterItem.value));
                } else if (filterItem.type.equals("face_id")) {
                    // face_id values with the "fc_" prefix are stranger categories, so "fc_3"
                    // becomes category 3. Other values are added as face user ids.
                    if (filterItem.value.startsWith("fc_")) {
                        String categoryId = filterItem.value.replace("fc_", "");
                        if (filterParams.strangerCategoryIds == null) {
                            filterParams.strangerCategoryIds = new ArrayList<>();
                        }
                        filterParams.strangerCategoryIds.add(Integer.valueOf(categoryId));
                    } else {
                        if (filterParams.faceUserIds == null) {
                            filterParams.faceUserIds = new ArrayList<>();
                        }
                        filterParams.faceUserIds.add(Integer.valueOf(filterItem.value));
                    }
                }
            }
        }

        // When no time was chosen, -1 is passed on for both.
        filterParams.startTime = this.startTime;
        filterParams.endTime = this.endTime;


        if (listener != null) {
            listener.onFilterConfirm(filterParams);
        }
    }


    /**
     * Restores the store's default selection on the adapter's items and, for a WebMessageFilter
     * store, re-enables the items with a null exception. It then clears both times; the listener
     * is not called.
     */
    private void resetFilter() {
        filterStore.resetSelection(adapter.getItems());

        MessageFilter filter = filterStore;
        if (filter instanceof com.cydalin.ui.message.web.WebMessageFilter) {
            ((com.cydalin.ui.message.web.WebMessageFilter) filter).setEnabledExcept(adapter.getItems(), null);
        }

        adapter.notifyDataSetChanged();

        this.startTime = -1;
        this.endTime = -1;
        updateTimeLabels();
    }

    /**
     * Resets and then reports the reset state to the listener at once, without the user pressing
     * OK.
     */
    public void resetAndApply() {
        resetFilter();
        applyFilter();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point in the DialogFragment lifecycle, so its window can be
        // styled here.
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Dims what lies behind the panel to 0.6 and sets the right-in/out animation style;
        // FLAG_DIM_BEHIND makes the dim amount take effect.
        attributes.dimAmount = 0.6f;
        attributes.windowAnimations = R.style.anim_style_right_in_out;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    public void setOnFilterConfirmListener(OnFilterConfirmListener listener) {
        // Optional: without a listener, applyFilter still saves the selection but reports nothing.
        this.listener = listener;
    }

    public interface OnFilterConfirmListener {
        void onFilterConfirm(VisitorCloudFilterParams filterParams);
    }
}
