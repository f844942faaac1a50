/*
 * Binds one door lock user record to a DoorLockUserView row: avatar, display name, validity type,
 * unlock methods, and a status line whose colour shows whether the user can unlock right now. For
 * period-limited users, validity depends on the weekday index given at construction (0 for Sunday)
 * and on the clock time when the row is bound. The family head row gets a fixed style instead of
 * the status check. The admin flag, read once, controls the status arrow.
 */
package com.cydalin.ui.doorlock.privilegelist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DLockUnlockMethodInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseItemHolder;
import com.cydalin.ui.doorlock.view.DoorLockUserView;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;

public class UserListItemHolder extends BaseItemHolder<DLockAdapterInfo> {
    private DoorLockUserView userView;
    private TextView statusText;//用户状态
    /**
     * Day of week from 0 to 6 with Sunday as 0, matched against each period's week_valid list.
     */
    private int weekDay;
    /**
     * Read once when the holder is built, so a change of family head shows only in rows created
     * afterwards.
     */
    private final boolean isAdmin;

    public UserListItemHolder(Activity context, int weekDay) {
        super(context);

        this.weekDay = weekDay;
        isAdmin = FamilyManager.isFamilyHead();
    }

    @Override
    public View createView() {
        userView = new DoorLockUserView(activity);
        statusText = userView.getStatusTextView();
        return userView;
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        userView.setContentAlpha(enable);
    }

    @Override
    public void onBind(DLockAdapterInfo data, int position) {
        if (data == null) return;

        // The first and last rows hide the divider; with 4 items only positions 1 and 2 show it.
        if (position != 0 && position != items.size() - 1) {
            userView.setDividerVisible(true);
        } else {
            userView.setDividerVisible(false);
        }
        userView.setStatusArrow(isAdmin);
        // 设置图像
        boolean bind = data.bind.hasBind();
        String imgUrl = bind ? data.bind.bind_avatar : data.base.avatar;//已绑定用户使用绑定头像，否则使用基础头像
        ImageLoader.showWithOptions(activity, imgUrl, userView.getIconImageView(), imageOptions);

        userView.setFirstTitle(ResourceUtil.getString(R.string.doorlock_userlist_name));
        userView.setFirstContent(resolveName(bind, data));
        // 有效期
        userView.setSecondTitle(ResourceUtil.getString(R.string.doorlock_userlist_valid));
        userView.setSecondContent(resolveValidText(data.time));
        // 检查开锁方式
        userView.setThirdTitle(ResourceUtil.getString(R.string.doorlock_userlist_permission));
        userView.setThirdContent(resolveUnlockMethodText(data.unlockMethod));

        // 检查用户状态
        if (data.base.isHead) {
            showHeaderStyle();
        } else {
            boolean valid = updateStatusAndValidity(data);
            setStatusColor(valid);
        }
        ((RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams()).bottomMargin = (data.base.isHead ? ResourceUtil.getDimen(R.dimen.public_interval_split_height) : 0);
    }


    /**
     * Takes the first non-empty value among name, phone and email from the binding for bound
     * users, or among nickname, temporary name and temporary phone otherwise. If all are empty,
     * the unknown-name string is returned; a bound user with only an email shows that email.
     */
    private String resolveName(boolean bind, DLockAdapterInfo data) {
        String name = ResourceUtil.getString(R.string.doorlock_userlist_unknown_name);
        if (bind) {
            if (!TextUtils.isEmpty(data.bind.bind_name)) {
                name = data.bind.bind_name;
            } else if (!TextUtils.isEmpty(data.bind.bind_phone)) {
                name = data.bind.bind_phone;
            } else if (!TextUtils.isEmpty(data.bind.bind_email)) {
                name = data.bind.bind_email;
            }
        } else {
            if (!TextUtils.isEmpty(data.base.nickname)) {
                name = data.base.nickname;
            } else if (!TextUtils.isEmpty(data.temp.temp_name)) {
                name = data.temp.temp_name;
            } else if (!TextUtils.isEmpty(data.temp.temp_phone)) {
                name = data.temp.temp_phone;
            }
        }
        return name;
    }

    // 有效期
    private String resolveValidText(DLockAuthTimeInfo info) {
        // The unrestricted text also serves as the result for any auth_type the switch does not
        // list.
        String methodText = ResourceUtil.getString(R.string.dlock_privil_list_admin_method_0);
        switch (info.auth_type) {
            case ALWAYS:// 无限制
                methodText = ResourceUtil.getString(R.string.dlock_privil_list_admin_method_0);
                break;
            case COUNT:// 按次数
                methodText = ResourceUtil.getString(R.string.dlock_privil_list_admin_method_1);
                break;
            case TIME:// 按周期
                // Only the first period decides the wording: if it carries a count, the
                // temporary-period text is used. This reads index 0, so a TIME entry needs at
                // least one period.
                methodText = info.auth_timeList.get(0).count != null
                        ? ResourceUtil.getString(R.string.dlock_privil_list_admin_method_2_temp)
                        : ResourceUtil.getString(R.string.dlock_privil_list_admin_method_2);
                break;
        }
        return methodText;
    }

    // 开锁权限
    private StringBuilder resolveUnlockMethodText(DLockUnlockMethodInfo info) {
        // Joins the non-empty credential groups with "/" in the order password, fingerprint, card;
        // passwords plus cards gives password/card, and with none the 'none' string is used.
        StringBuilder methodText = new StringBuilder();
        if (info.pwdList != null && !info.pwdList.isEmpty()) {
            methodText.append(ResourceUtil.getString(R.string.dlock_privil_list_pwd));
        }
        if (info.fpList != null && !info.fpList.isEmpty()) {
            // The separator is added only when an earlier group has already written text.
            if (!TextUtils.isEmpty(methodText)) {
                methodText.append("/");
            }
            methodText.append(ResourceUtil.getString(R.string.dlock_privil_list_fp));
        }
        if (info.cardList != null && !info.cardList.isEmpty()) {
            if (!TextUtils.isEmpty(methodText)) {
                methodText.append("/");
            }
            methodText.append(ResourceUtil.getString(R.string.dlock_privil_list_card));
        }
        if (TextUtils.isEmpty(methodText)) {
            methodText.append(ResourceUtil.getString(R.string.dlock_privil_list_none));
        }
        return methodText;
    }

    // 用户状态
    private boolean updateStatusAndValidity(DLockAdapterInfo data) {
        // Stays null when no extra status applies, which the bound-member branch below uses to
        // show the member label alone.
        String statusText = null;
        boolean valid = false;
        // The do-while(false) lets the enabled-or-temporary branch break out before the disabled
        // text; only users that are neither enabled nor temporary reach it.
        do {
            if (data.base.enable || data.temp.hasTemp()) {
                // 判断有效期
                if (data.temp.hasTemp()) {
                    // A temporary invitation adds an invite, rejected or cancelled label; any
                    // other temp_status leaves no label.
                    if ("new".equals(data.temp.temp_status)) {
                        statusText = ResourceUtil.getString(R.string.dlock_privil_list_invite);
                    } else if ("reject".equals(data.temp.temp_status)) {
                        statusText = ResourceUtil.getString(R.string.dlock_privil_list_reject);
                    } else if ("cancel".equals(data.temp.temp_status)) {
                        statusText = ResourceUtil.getString(R.string.dlock_privil_list_cancel);
                    }
                }
                switch (data.time.auth_type) {
                    case ALWAYS:
                        valid = true;
                        break;
                    case COUNT:
                        // A count-limited user is valid only with at least one use left; a count
                        // of 0 or less stays invalid.
                        if (data.time.auth_count > 0) {
                            valid = true;
                        }
                        break;
                    case TIME:
                        // The user is valid if any one period passes all checks. Null periods,
                        // counted periods with no uses left, and periods whose non-empty
                        // week_valid lacks today are skipped.
                        for (DlockPrivilegeTimeInfo timeInfo : data.time.auth_timeList) {
                            if (timeInfo == null) {
                                continue;
                            }
                            if (timeInfo.count != null && timeInfo.count < 1) {
                                continue;
                            }
                            if (timeInfo.week_valid != null && !timeInfo.week_valid.isEmpty() && !timeInfo.week_valid.contains(weekDay)) {
                                continue;
                            }
                            CustomDate startTime = CalendarUtils.fromMillis(timeInfo.begin_time);
                            CustomDate endTime = CalendarUtils.fromMillis(timeInfo.end_time);
                            long currentTime = System.currentTimeMillis();
                            // A period without a count must contain now both as a date range and
                            // as a daily time window. For 08:30–18:00, 08:29 fails on the start
                            // minute and 18:01 on the end minute, so both bounds are inclusive to
                            // the minute.
                            if (timeInfo.count == null) {
                                if (timeInfo.begin_time > currentTime
                                        || timeInfo.end_time < currentTime
                                        || startTime.hour > CalendarUtils.getCurrentHour()
                                        || endTime.hour < CalendarUtils.getCurrentHour()
                                        || (startTime.hour == CalendarUtils.getCurrentHour()
                                        && startTime.min > CalendarUtils.getCurrentMinute())
                                        || (endTime.hour == CalendarUtils.getCurrentHour()
                                        && endTime.min < CalendarUtils.getCurrentMinute())) {
                                    continue;
                                }
                            } else {
                                // A counted period needs uses left and now inside begin_time to
                                // end_time; its daily hours are not checked.
                                if (timeInfo.count < 1
                                        || timeInfo.begin_time > currentTime
                                        || timeInfo.end_time < currentTime) {
                                    continue;
                                }
                            }
                            valid = true;
                            break;
                        }
                        break;
                }
                break;
            }
            statusText = ResourceUtil.getString(R.string.dlock_privil_list_status_disable);
        } while (false);

        // 修改状态显示
        if (data.bind.hasBind()) {
            // Bound users always show the member label, with any status on a second line, such as
            // member followed by invite.
            if (statusText == null) {
                this.statusText.setText(ResourceUtil.getString(R.string.dlock_privil_list_member));
            } else {
                this.statusText.setText(ResourceUtil.getString(R.string.dlock_privil_list_member) + "\n" + statusText);
            }
        } else {
            // Unbound users show only the status, and a null status clears the text.
            this.statusText.setText(statusText);
        }
        return valid;
    }

    /**
     * The family head always gets the main colour, the head label, the unrestricted validity text
     * and the valid colours, replacing the second content set earlier in onBind.
     */
    private void showHeaderStyle() {
        statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        statusText.setText(ResourceUtil.getString(R.string.doorlock_userlist_header));
        userView.setSecondContent(ResourceUtil.getString(R.string.dlock_privil_list_admin_method_0));
        userView.setValidColor();
    }

    /**
     * Valid users get the explanatory text colour and the valid row colours; invalid users get the
     * offline colour and the invalid row colours.
     */
    private void setStatusColor(boolean valid) {
        statusText.setTextColor(ResourceUtil.getColor(valid ? R.color.public_color_text_explain : R.color.public_color_text_offline));
        if (valid) {
            userView.setValidColor();
        } else {
            userView.setInvalidColor();
        }
    }
}
