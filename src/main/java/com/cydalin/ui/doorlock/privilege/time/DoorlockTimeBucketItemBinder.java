/*
 * Builds and fills one row of the recurring-bucket list. createView makes a
 * DoorLockTimeBucketView2, and onBind writes a position label and a text summary of a
 * DlockPrivilegeTimeInfo into it, so createView must run before onBind. The summary has a weekday
 * part and a clock-time part, and the layout is chosen by comparing begin_time and end_time with
 * one day in milliseconds.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.doorlock.base.BaseItemHolder;
import com.cydalin.ui.doorlock.view.DoorLockTimeBucketView2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DoorlockTimeBucketItemBinder extends BaseItemHolder<DlockPrivilegeTimeInfo> {
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private DoorLockTimeBucketView2 bucketView;

    public DoorlockTimeBucketItemBinder(Activity context) {
        super(context);
    }

    @Override
    public View createView() {
        bucketView = new DoorLockTimeBucketView2(activity);
        return bucketView;
    }

    @Override
    public void onBind(DlockPrivilegeTimeInfo data, int position) {
        // The label is built from the row position, not from data.name.
        bucketView.setIndexText(activity.getString(R.string.dlock_auth_manager_time_explain, position + 1));
        StringBuilder stringBuilder = new StringBuilder();
        // When both times are zero or negative, the row shows only the unset text.
        if (data.begin_time <= 0 && data.end_time <= 0) {
            bucketView.setTimeBucketInfo(ResourceUtil.getString(R.string.dlock_auth_manager_unset));
            return;
        }
        Date dDate = new Date(data.begin_time);
        Date eDate = new Date(data.end_time);
        String[] weeks = ResourceUtil.getStringArray(R.array.dlock_auth_manager_week_valid_days);
        final String weekDays;
        // Weekday text cases: null or empty, all seven days, six days with the missing one named,
        // exactly days 1 to 5 as workdays, and otherwise each day listed.
        if (data.week_valid == null || data.week_valid.isEmpty()) {
            weekDays = ResourceUtil.getString(R.string.dlock_auth_manager_valid_repeat_null);
        } else if (data.week_valid.size() == 7) {
            weekDays = ResourceUtil.getString(R.string.dlock_auth_manager_week_valid_everyday);
        } else if (data.week_valid.size() == 6) {
            // Finds the lowest value from 1 to 7 that is absent. For example, {1,2,3,4,5,7} gives
            // 6, which shows weeks[5].
            int except = 1;
            for (int i = 1; i <= 7; i++) {
                if (!data.week_valid.contains(i)) {
                    except = i;
                    break;
                }
            }
            weekDays = ResourceUtil.formatString(R.string.dlock_auth_manager_week_valid_except, new Object[]{weeks[except - 1]});
        } else if (data.week_valid.size() == 5 && data.week_valid.contains(1) && data.week_valid.contains(2) &&
                data.week_valid.contains(3) && data.week_valid.contains(4) && data.week_valid.contains(5)) {
            weekDays = ResourceUtil.getString(R.string.dlock_auth_manager_week_valid_workday);
        } else {
            // Lists the day names after a fixed prefix, with 0 mapped to 7. For example, {2,4}
            // appends weekDaysRes[1], a space, then weekDaysRes[3].
            StringBuffer stringBuffer = new StringBuffer("每周");
            String[] weekDaysRes = ResourceUtil.getStringArray(R.array.scene_week_days);
            for (int i = 0; i < data.week_valid.size(); i++) {
                Integer week = data.week_valid.get(i);
                if (week == 0) week = 7;
                stringBuffer.append(weekDaysRes[week - 1]);
                if (i < data.week_valid.size() - 1) {
                    stringBuffer.append(" ");
                }
            }
            weekDays = stringBuffer.toString();
        }

        // When both times are full timestamps, an end year of 2099 or later shows only weekdays
        // and clock times. An earlier end year adds a date-range line before them.
        if (data.begin_time >= 24 * 3600 * 1000L && data.end_time >= 24 * 3600 * 1000L) {
            String endYear = dateFormat.format(eDate).split("/")[0];
            if (Integer.valueOf(endYear) >= 2099) {
                //时间末是2099年，则省略不输出
                stringBuilder.append(weekDays).append("\n");
                stringBuilder.append(timeFormat.format(dDate)).append(" - ").append(timeFormat.format(eDate));
            } else {
                stringBuilder.append(dateFormat.format(dDate)).append(" - ").append(dateFormat.format(eDate)).append("\n");
                stringBuilder.append(weekDays).append(" ").append(timeFormat.format(dDate)).append(" - ").append(timeFormat.format(eDate));
            }
        } else if (data.begin_time > 0 && data.begin_time < 24 * 3600 * 1000L && data.end_time > 0 && data.end_time < 24 * 3600 * 1000L) {
            stringBuilder.append(weekDays).append("\n");
            stringBuilder.append(timeFormat.format(dDate)).append(" - ").append(timeFormat.format(eDate));
        }
        bucketView.setTimeBucketInfo(stringBuilder.toString());
    }
}
