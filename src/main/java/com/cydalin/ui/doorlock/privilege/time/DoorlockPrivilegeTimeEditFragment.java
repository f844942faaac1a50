/*
 * Lets the user edit the time-based access rule of one door-lock user, held in a DLockAdapterInfo
 * that arrives through the fragment arguments. initData reads that object, and initView wires the
 * views and then calls refreshView. refreshView picks what to show from auth_type and, for TIME,
 * from whether the first bucket has a count: no count shows a list of recurring buckets, and a
 * count shows a single temporary bucket with start, end and count rows. Each edit (menu choice,
 * calendar pick, count dialog, editor result, add or delete) changes adapterInfo.time in place and
 * then calls refreshView or refreshTimeBuckets to redraw.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.dialog.ValidCountDialog;
import com.cydalin.ui.view.FitListView;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;
import com.cydalin.ui.usr.utils.ListPopupMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DoorlockPrivilegeTimeEditFragment extends BaseMvpFragment implements View.OnClickListener, DoorlockTimeBucketItemAdapter2.ItemButtonListener {

    private SettingItemView authView;
    private SettingItemView startView;//授权开始
    private SettingItemView endView;//授权结束
    private SettingItemView countView;//有效次数
    private LinearLayout addLayout;
    private LinearLayout tempAuthLayout;
    private ListView periodListView;
    private DoorlockTimeBucketItemAdapter2 timeBucketAdapter;
    /**
     * Formats the temporary bucket's begin_time and end_time, to the minute, in refreshTempBucket.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    private DLockAdapterInfo adapterInfo;

    /**
     * The info travels in the arguments bundle under the same key initData reads back, so the two
     * keys must stay equal.
     */
    public static DoorlockPrivilegeTimeEditFragment newInstance(DLockAdapterInfo info) {
        DoorlockPrivilegeTimeEditFragment fragment = new DoorlockPrivilegeTimeEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("doorlock_cur_user_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        // No presenter is created; every edit works directly on adapterInfo.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_timebucket;
    }

    @Override
    public void initData() {
        // Instances must come from newInstance, because refreshView, called from initView, reads
        // adapterInfo without a null check.
        if (getArguments() != null) {
            adapterInfo = getArguments().getParcelable("doorlock_cur_user_info");
        }
    }

    @Override
    public void initView(View view) {
        authView = (SettingItemView) view.findViewById(R.id.siv_priviledit_auth);
        startView = (SettingItemView) view.findViewById(R.id.siv_priviledit_start);
        endView = (SettingItemView) view.findViewById(R.id.siv_priviledit_end);
        countView = (SettingItemView) view.findViewById(R.id.siv_priviledit_count);
        tempAuthLayout = (LinearLayout) view.findViewById(R.id.ll_priviledit_auth_temp);
        addLayout = (LinearLayout) view.findViewById(R.id.ll_priviledit_auth_add);
        periodListView = (FitListView) view.findViewById(R.id.lv_priviledit_auth_period);


        // The adapter starts with no items; refreshTimeBuckets gives it the list later.
        timeBucketAdapter = new DoorlockTimeBucketItemAdapter2(null, activity);
        periodListView.setAdapter(timeBucketAdapter);
        timeBucketAdapter.setButtonListener(this);
        authView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        countView.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        // The first draw happens here, so initData must already have filled adapterInfo.
        refreshView();
    }

    public void refreshView() {
        // The auth row stays clickable and only its look follows base.enable; onClick separately
        // refuses edits while the user is disabled.
        authView.setItemEnabledWithAlpha(true, adapterInfo.base.enable);
        switch (adapterInfo.time.auth_type) {
            // Hides the list, the temporary section and the add button, so only the auth row
            // remains.
            case ALWAYS://永久授权
                authView.getContentTextView().setText(ResourceUtil.getString(R.string.dlock_privil_list_admin_method_0));
                periodListView.setVisibility(View.GONE);
                tempAuthLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                break;
            // COUNT changes only the label and leaves section visibility as it was.
            case COUNT://计次授权
                authView.getContentTextView().setText(ResourceUtil.getString(R.string.dlock_privil_list_admin_method_1));
                break;
            case TIME://时间授权
                // Recurring and temporary choices both store TIME, so a null count in the first
                // bucket marks a recurring schedule and a non-null one marks temporary access. For
                // example, createTempTimeBucket sets count to 3, so its bucket goes to the else
                // branch.
                if (adapterInfo.time.auth_timeList.get(0).count == null) {
                    authView.getContentTextView().setText(ResourceUtil.getString(R.string.dlock_privil_list_admin_method_2));
                    periodListView.setVisibility(View.VISIBLE);
                    tempAuthLayout.setVisibility(View.GONE);
                    refreshTimeBuckets();
                } else {
                    authView.getContentTextView().setText(ResourceUtil.getString(R.string.dlock_privil_list_admin_method_2_temp));
                    tempAuthLayout.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    periodListView.setVisibility(View.GONE);
                    refreshTempBucket();
                }
                break;
        }
    }

    /**
     * Ensures there is at least one bucket, shows the add button only below two buckets, renames
     * buckets by position, dims everything when the user is disabled, then hands the live list to
     * the adapter.
     */
    private void refreshTimeBuckets() {
        if (adapterInfo.time.auth_timeList.isEmpty()) {
            //时间段列表为空，添加一个时间段
            adapterInfo.time.auth_timeList.add(createDefaultTimeBucket());
        }
        // With one bucket, add is shown; after adding a second, size is 2 and add hides; deleting
        // one shows it again.
        if (adapterInfo.time.auth_timeList.size() < 2) {//时间段不足两个，显示添加按钮
            addLayout.setVisibility(View.VISIBLE);
        } else {
            addLayout.setVisibility(View.GONE);
        }
        // Names are rebuilt on every redraw, so after the first bucket is deleted, the former
        // second bucket becomes number 1.
        for (int i = 0; i < adapterInfo.time.auth_timeList.size(); i++) {
            DlockPrivilegeTimeInfo timeInfo = adapterInfo.time.auth_timeList.get(i);
            timeInfo.name = ResourceUtil.formatString(R.string.dlock_auth_manager_time_explain, new Object[]{i + 1});
        }
        // Disabled buckets are drawn at 0.6 alpha, while the text children of the add layout use
        // 0.4.
        timeBucketAdapter.setItemAlpha(adapterInfo.base.enable ? 1.0f : 0.6f);
        for (int i = 0; i < addLayout.getChildCount(); i++) {
            View childAt = addLayout.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setAlpha(adapterInfo.base.enable ? 1.0f : 0.4f);
            }
        }
        timeBucketAdapter.setItems(adapterInfo.time.auth_timeList);
    }


    /**
     * Fills the start, end and count rows from bucket 0, first creating a temporary bucket if the
     * list is empty.
     */
    private void refreshTempBucket() {
        if (adapterInfo.time.auth_timeList.isEmpty()) {
            //时间段列表为空，添加一个临时时间段
            adapterInfo.time.auth_timeList.add(createTempTimeBucket());
        }
        startView.getContentTextView().setText(dateFormat.format(adapterInfo.time.auth_timeList.get(0).begin_time));
        endView.getContentTextView().setText(dateFormat.format(adapterInfo.time.auth_timeList.get(0).end_time));
        countView.getContentTextView().setText(ResourceUtil.formatString(R.string.dlock_privil_edit_time_count, new Object[]{adapterInfo.time.auth_timeList.get(0).count}));
        startView.setItemEnabledWithAlpha(true,adapterInfo.base.enable);
        endView.setItemEnabledWithAlpha(true,adapterInfo.base.enable);
        countView.setItemEnabledWithAlpha(true,adapterInfo.base.enable);
    }

    /**
     * Builds the recurring default: from 08:00 today to 18:00 on today's month and day in 2099,
     * with days 1 to 5 valid. The year offset is 2099 minus the current year, so calcTimeMillis
     * adds the current year back and lands on 2099. The item binder treats an end year of 2099 as
     * open-ended and hides the date range.
     */
    private DlockPrivilegeTimeInfo createDefaultTimeBucket() {
        DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
        timeInfo.begin_time = calcTimeMillis(0, 0, 0, 8, 0);
        timeInfo.end_time = calcTimeMillis(2099 - CalendarUtils.getCurrentYear(), 0, 0, 18, 0);
        ArrayList<Integer> weekValids = new ArrayList<>(7);
        for (int i = 1; i < 6; i++) {
            weekValids.add(i);
        }
        timeInfo.week_valid = weekValids;
        return timeInfo;
    }

    /**
     * Builds the temporary default: from now until the same minute tomorrow, with no weekday
     * filter and a count of 3. The non-null count is what makes refreshView treat it as temporary.
     */
    private DlockPrivilegeTimeInfo createTempTimeBucket() {
        DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
        timeInfo.begin_time = calcTimeMillis(0, 0, 0, CalendarUtils.getCurrentHour(), CalendarUtils.getCurrentMinute());
        timeInfo.end_time = calcTimeMillis(0, 0, 1, CalendarUtils.getCurrentHour(), CalendarUtils.getCurrentMinute());
        timeInfo.week_valid = null;
        timeInfo.count = 3;
        return timeInfo;
    }

    /**
     * Year, month and day are offsets added to today's fields, while hour and minute are absolute
     * and seconds are zero. For example, calcTimeMillis(0, 0, 1, 9, 30) gives tomorrow at 09:30.
     */
    private long calcTimeMillis(int year, int month, int day, int hour, int min) {
        CustomDate date = new CustomDate();
        date.year = CalendarUtils.getCurrentYear() + year;
        date.month = CalendarUtils.getCurrentMonth() + month;
        date.day = CalendarUtils.getCurrentDay() + day;
        date.hour = hour;
        date.min = min;
        date.sec = 0;
        return CalendarUtils.toMillis(date);
    }


    /**
     * Menu positions must match the string array order: 0 clears the list for permanent access, 1
     * leaves a single recurring default, and 2 leaves a single temporary bucket. Choices 1 and 2
     * both store TIME and differ only in the bucket's count.
     */
    private void showAuthTypeMenu(View anchor) {
        final ListPopupMenu menu = new ListPopupMenu(activity, ResourceUtil.getStringArray(R.array.dlock_privil_edit_auto));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu.dismiss();
                switch (position) {
                    case 0://永久授权
                        adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                        if (adapterInfo.time.auth_timeList != null) {
                            adapterInfo.time.auth_timeList.clear();
                        }
                        break;
                    case 1://时间授权
                        adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                        // Creates the list when it is null, so the clear and add below always have
                        // a target.
                        if (adapterInfo.time.auth_timeList == null) {
                            adapterInfo.time.auth_timeList = new ArrayList<>(2);
                        }
                        adapterInfo.time.auth_timeList.clear();
                        adapterInfo.time.auth_timeList.add(createDefaultTimeBucket());
                        break;
                    case 2://临时授权
                        adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                        if (adapterInfo.time.auth_timeList == null) {
                            adapterInfo.time.auth_timeList = new ArrayList<>(2);
                        }
                        adapterInfo.time.auth_timeList.clear();
                        adapterInfo.time.auth_timeList.add(createTempTimeBucket());
                        break;
                }
                // Redraws after any choice, so the sections match the new type.
                refreshView();
            }
        });
        menu.showAtBottom(anchor);
    }

    /**
     * The bucket index is sent as the request code, so onActivityResult writes the edited bucket
     * back into the same slot. The deviceId is forwarded from the host activity's intent.
     */
    private void openTimeBucketEditor(int which) {
        Intent intent = new Intent(activity, DlockAuthorizationTimeBucketActivity.class);
        intent.putExtra("time_bucket", adapterInfo.time.auth_timeList.get(which));
        intent.putExtra("deviceId", activity.getIntent().getStringExtra("deviceId"));
        startActivityForResult(intent, which);
    }


    /**
     * Applies the same enable and unlock-method guards as onClick, but without the click debounce.
     */
    @Override
    public void onButtonClick(DoorlockTimeBucketItemAdapter2.ButtonType butType, int which) {
        if (!adapterInfo.base.enable) {
            activity.showTipToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (adapterInfo.unlockMethod.isEmpty()){
            activity.showTipToast(R.string.dlock_privil_edit_method_empty);
            return;
        }
        switch (butType) {
            case DEL:
                // If this removes the only bucket, refreshTimeBuckets finds the list empty and
                // adds a fresh default bucket.
                adapterInfo.time.auth_timeList.remove(which);
                refreshTimeBuckets();
                break;
            case TIME:
                openTimeBucketEditor(which);
                break;
        }
    }

    /**
     * Time of the last accepted click, used for a 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        if (!adapterInfo.base.enable) {
            activity.showTipToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (adapterInfo.unlockMethod.isEmpty()){
            activity.showTipToast(R.string.dlock_privil_edit_method_empty);
            return;
        }

        // Rejected clicks do not update lastClickTime, so the window counts from the last accepted
        // click. For example, clicks at 0, 300 and 600 ms accept only the first and the last.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.siv_priviledit_auth://授权方式改变
                showAuthTypeMenu(v);
                break;
            case R.id.ll_priviledit_auth_add://添加
                // Reachable only while the add button is visible, which means fewer than two
                // buckets.
                adapterInfo.time.auth_timeList.add(createDefaultTimeBucket());
                refreshTimeBuckets();
                break;
            case R.id.siv_priviledit_start://临时授权开始
            case R.id.siv_priviledit_end://临时授权结束
                // The start and end rows share one calendar, and the boolean tells it which end is
                // being picked. The callback writes both ends back into bucket 0.
                final DlockPrivilegeTimeInfo bucket = adapterInfo.time.auth_timeList.get(0);
                CustomCalendarFragment customCalendarFragment = CustomCalendarFragment.newInstance(bucket.begin_time, bucket.end_time, v.getId() == R.id.siv_priviledit_start);
                customCalendarFragment.setValidateRange(false);
                customCalendarFragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(long start, long end) {
                        bucket.begin_time = start;
                        bucket.end_time = end;
                        refreshView();
                    }
                });
                customCalendarFragment.show(getFragmentManager(), "DoorlockTimeBucketFragment");
                break;
            case R.id.siv_priviledit_count:
                final ValidCountDialog countDialog = ValidCountDialog.newInstance(adapterInfo.time.auth_timeList.get(0).count, 0, 99);
                countDialog.setCustomOption(false, null);
                // The callback ignores which and stores the chosen count in bucket 0 before
                // redrawing.
                countDialog.setOnDismissListener(new ValidCountDialog.OnValidCountSetListener() {
                    @Override
                    public void onValidCountSet(int count, int which) {
                        adapterInfo.time.auth_timeList.get(0).count = count;
                        refreshView();
                    }
                });
                countDialog.show(getFragmentManager(), "valid_count_select");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results leave the list unchanged; requestCode is the bucket index set
        // in openTimeBucketEditor.
        if (resultCode == Activity.RESULT_OK && data != null) {
            DlockPrivilegeTimeInfo result = data.getParcelableExtra("time_bucket");
            adapterInfo.time.auth_timeList.set(requestCode, result);
            refreshTimeBuckets();
        }
    }
}
