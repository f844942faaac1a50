/*
 * Shows blocking dialogs on the current top activity when the user has been removed from a family
 * or the family has been deleted. Both public dialog methods pass their own string resources to
 * showDeleteDialog. That method builds the dialog through createDialog and then picks a timed or
 * an untimed message. When no top activity is tracked, createDialog returns null and nothing is
 * shown. Pressing the right button calls goToFamilySelect, which clears device and command state,
 * finishes the tracked activities and opens the family selection screen.
 */
package com.cydalin.ui.entrance.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.message.MessageUtils;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.view.CustomDialog;

/**
 * 共用 入口 各种对话款
 */

public class EntranceDialogs {

    /**
     * 被踢出家庭对话框
     *
     * @param time 时间，-1 表示不显示时间
     */
    public static void showMemberDeleteDialog(long time) {
        showDeleteDialog(time, R.string.dialog_member_be_del_title, R.string.dialog_member_be_del_hint, R.string.dialog_member_be_del_hint2);
    }

    /**
     * 家庭被删除对话框
     */
    public static void showFamilyDeleteDialog(long failtime) {
        showDeleteDialog(failtime, R.string.dialog_family_be_del_title, R.string.dialog_family_be_del_hint, R.string.dialog_family_be_del_hint2);
    }

    /**
     * The -1 sentinel selects the untimed hint. Any other value is formatted and filled into the
     * timed hint together with the current family name.
     */
    private static void showDeleteDialog(long failtime, int titleRes, int hintRes, int untimedHintRes) {
        CustomDialog customDialog = createDialog();
        if (null != customDialog) {
            customDialog.setTitle(titleRes);
            String message = "";
            if (failtime != -1) {
                String time = formatTime(failtime);
                String familyName = FamilyManager.getName();
                // trim removes the leading space that formatTime leaves when the date part is
                // empty, e.g. date "" and time "09点30分" give " 09点30分", which becomes "09点30分".
                message = ResourceUtil.formatString(hintRes, familyName, time.trim());
            } else {
                message = ResourceUtil.getString(untimedHintRes);
            }
            customDialog.setMessage(message);
            customDialog.show();
        }
    }

    /**
     * Joins the date and hour-minute parts with one space; either may be empty, and both empty
     * gives "". Expects formatTime to return at least two elements.
     */
    private static String formatTime(long time) {
        String[] split = MessageUtils.formatTime(time, "M月d日 HH点mm分", "HH点mm分");
        StringBuilder sb = new StringBuilder("");
        String date = split[0];
        String hour_min = split[1];

        if (!TextUtils.isEmpty(date)) {
            sb.append(date);
        }
        if (!TextUtils.isEmpty(hour_min)) {
            // The space is appended even when date is empty, so the result can start with a space,
            // which is why the caller trims it.
            sb.append(" ");
            sb.append(hour_min);
        }

        return sb.toString();
    }

    private static CustomDialog createDialog() {
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (null != activity) {
            final CustomDialog customDialog = new CustomDialog(activity);
            // Back-press and outside-touch cancelling are both disabled, so the dialog can only be
            // closed through its button callback.
            customDialog.setCancelable(false);
            customDialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
            customDialog.showSingleButton();
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setTitleColor(R.color.public_color_main);
            customDialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType flag, CustomDialog dialogCurrent) {
                    switch (flag) {
                        // Only the right (OK) button leads to family selection. Every other button
                        // type just dismisses the dialog.
                        case rightButton:
                            // goToFamilySelect runs before dismiss and finishes all tracked
                            // activities, including the one hosting this dialog.
                            goToFamilySelect(activity);
                            customDialog.dismiss();
                            break;
                        default:
                            customDialog.dismiss();
                            break;
                    }
                }
            });
            return customDialog;
        } else return null;
    }

    /**
     * 前去家庭选择页面
     */
    public static void goToFamilySelect(Context context) {
        // Device state is reset and queued commands are cancelled before the activities are
        // finished and the family selection screen is started, so nothing left over runs against
        // the old family.
        DeviceCenter.getInstance().reset();
        CommandQueue.getInstance().cancelAll();
        ActivityTracker.getInstance().finishAll();
        startFamilySelect(context);
    }

    private static void startFamilySelect(Context context) {
        // A null context only skips the launch; the reset, cancel and finish steps above have
        // already run.
        if (null != context) {
            Intent intent = new Intent(context, FamilySelectActivity.class);
            intent.putExtra("from_type", 1);
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing family selection instance instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }
}
