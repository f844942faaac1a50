/*
 * Static builders for the family, blacklist, invite and camera-related dialogs and menus. Some
 * builders call show() themselves: grant, delete member and family error. The blacklist and invite
 * builders return the dialog unshown, so the caller must show it. The grant and delete-member
 * messages share getMemberDisplayName through buildGrantHint and buildDeleteHint. The blacklist
 * dialogs turn the button press into a Boolean on a ResultCallback and dismiss themselves.
 */
package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.settings.activity.CreateFamilyActivity;
import com.cydalin.ui.usr.activity.FamilySearchActivity;
import com.cydalin.ui.usr.c.AvatarDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.ListMenuPopup;

public class DialogHelper {


    /**
     * Shows a confirm dialog whose message names the member; returns null and shows nothing when
     * info is null. The caller's callback gets the button press and must dismiss the dialog
     * itself.
     */
    public static CustomDialog showGrantDialog(Context context,
                                               FamilyMemberInfo info,
                                               CustomDialog.DialogCallback callback) {
        if (info == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(buildGrantHint(info));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.familymem_grant));
        dialog.setCallback(callback);
        dialog.show();
        return dialog;
    }

    /**
     * 创建删除成员的对话框
     */
    public static CustomDialog showDeleteMemberDialog(Context context,
                                                      FamilyMemberInfo info,
                                                      CustomDialog.DialogCallback callback) {
        // As with the grant dialog, null info yields null and no dialog, and the dialog is shown
        // before it is returned.
        if (info == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(buildDeleteHint(info));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
        dialog.setCallback(callback);
        dialog.show();
        return dialog;
    }

    /**
     * 创建添加成员弹出菜单
     */
    public static ListMenuPopup showFamilyPopupMenu(Activity activity, final int requestCode) {
        // A null activity yields null; otherwise the returned popup is not shown yet, so the
        // caller must display it.
        if (activity == null) {
            return null;
        }

        String[] stringArray = activity.getResources().getStringArray(R.array.familymag_top_pop);
        final ListMenuPopup menu = new ListMenuPopup(activity, stringArray);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 opens the search screen for a result under the caller's requestCode.
                // Position 1 starts the create screen with from_type 2 and no result expected. Any
                // other position only closes the menu.
                switch (position) {
                    case 0:
                        activity.startActivityForResult(new Intent(activity,
                                FamilySearchActivity.class), requestCode);
                        break;

                    case 1:
                        Intent intent = new Intent(activity, CreateFamilyActivity.class);
                        intent.putExtra("from_type", 2);
                        activity.startActivity(intent);
                        break;

                    default:
                        break;
                }
                // The menu is dismissed after every click, including positions that start nothing.
                menu.dismiss();
            }
        });
        return menu;
    }

    /**
     * 检查设备是否有相机功能
     */
    public static boolean hasCamera(Context context) {
        // Both checks must pass. The feature flag alone is not trusted, so the camera is actually
        // opened once as well.
        return hasCameraFeature(context) && canOpenCamera();
    }

    private static boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private static boolean canOpenCamera() {
        Camera camera = null;
        boolean res = false;
        try {
            // open() can throw when the camera is busy or not allowed. The exception is swallowed
            // and camera stays null, so the result is false.
            camera = Camera.open();
        } catch (Exception e) {
            // camera cannot be opened
        }
        if (camera != null) {
            // The camera is released right away so this probe does not keep it from other users.
            camera.release();
            res = true;
        }
        return res;
    }

    /**
     * 删除黑名单
     */
    public static CustomDialog showDeleteBlackDialog(Context context,
                                                     String data,
                                                     final ResultCallback<Boolean> callback) {
        // Only a null context is checked. The returned dialog is not shown, so the caller must
        // call show().
        if (context == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtil.formatString(R.string.familyblack_del_dialog_msg, data));
        dialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType ButtonType, CustomDialog currentDialog) {
                // The callback always gets code 200. The Boolean is true only for the right (OK)
                // button, and any other button reports false.
                callback.onResultCallback(200, ButtonType == CustomDialog.ButtonType.rightButton);
                currentDialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 加入黑名单
     */
    public static CustomDialog showAddBlackDialog(boolean isAdd,
                                                  Context context,
                                                  String data,
                                                  final ResultCallback<Boolean> callback) {
        if (context == null) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(context);
        // isAdd picks the message that formats data into it; otherwise a fixed message is used and
        // data is ignored.
        if (isAdd) {
            //如果是成员则加s
            dialog.setMessage(ResourceUtil.formatString(R.string.familyblack_del_dialog_mem_addblack_msg, data));
        } else {
            dialog.setMessage(ResourceUtil.getString(R.string.familyblack_del_dialog_addblack_msg));
        }
        dialog.setButtonTexts(ResourceUtil.getString(R.string.common_cancel), ResourceUtil.getString(R.string.common_ok));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType ButtonType, CustomDialog currentDialog) {
                // Same contract as the delete dialog: code 200, true only for the right button,
                // then the dialog closes itself.
                callback.onResultCallback(200, ButtonType == CustomDialog.ButtonType.rightButton);
                currentDialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 拼接成员名称
     */
    public static String getMemberDisplayName(FamilyMemberInfo info) {
        StringBuilder sb = new StringBuilder();
        // A null info gives an empty string rather than null.
        if (info == null) {
            return sb.toString();
        }

        // 成员信息
        if (!StringUtils.isEmpty(info.name)) {
            sb.append(info.name);
        }
        if (!StringUtils.isEmpty(info.phone)) {
            // The contact in parentheses is appended when present, even when there is no name. Phone
            // wins over email. Example: name "Ann", phone "123" gives "Ann(123)".
            sb.append("(" + info.phone + ")");
        } else if (!StringUtils.isEmpty(info.email)) {
            // Reached only when phone is empty. Example: name empty, phone empty, email "a@b"
            // gives "(a@b)". With all three empty the result is "".
            sb.append("(" + info.email + ")");
        }
        return sb.toString();
    }

    /**
     * 创建授权对话框中的显示文本
     */
    private static String buildGrantHint(FamilyMemberInfo info) {
        return ResourceUtil.formatString(R.string.familymem_grant_hint_name, getMemberDisplayName(info));
    }

    /**
     * 创建删除成员对话框中的显示文本
     */
    private static String buildDeleteHint(FamilyMemberInfo info) {
        return ResourceUtil.formatString(R.string.familymem_delmember_hint, getMemberDisplayName(info));
    }

    /**
     * 显示头像
     */
    public static void showBigAvatar(Activity activity, Bitmap bitmap) {
        AvatarDialog dialogFragment = AvatarDialog.newInstance(bitmap);
        // The cast assumes a FragmentActivity; any other Activity type throws ClassCastException
        // here.
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.add(dialogFragment, "BigAvatarFragment").commit();
    }

    /**
     * 显示家庭中的错误对话框
     */
    public static void showFamilyErrorDialog(Context context, int type) {
        if (context == null) {
            return;
        }

        CustomDialog dialog = new CustomDialog(context);
        // Only types 1, 2 and 3 set a message; any other type shows a dialog with just the title
        // and OK button.
        if (type == 1) {
            dialog.setMessage(ResourceUtil.getString(R.string.family_del_failed_dlockprivil));
        } else if (type == 2) {
            dialog.setMessage(ResourceUtil.getString(R.string.family_addblack_failed_dlockprivil));
        } else if (type == 3) {
            dialog.setMessage(ResourceUtil.getString(R.string.family_exist_home_dlockprivil));
        }

        dialog.setTitle(ResourceUtil.getString(R.string.common_dialog_title));
        dialog.showSingleButton();
        // The left text is blank because only the single right button is shown; the callback
        // dismisses on that press.
        dialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType ButtonType, CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示加入家庭组件对话框
     */
    public static CustomDialog showInviteDialog(Context context, String target, int type) {
        // Not cancelable, so back or outside touches do not close it; only the OK button cancels
        // it. The dialog is returned unshown.
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setCancelable(false);
        customDialog.setMessage(
                ResourceUtil.formatString(type == 1 ? R.string.family_join_invited_msg : R.string.family_invited_join_msg, target));
        customDialog.setTitle(ResourceUtil.getString(R.string.common_dialog_title));
        customDialog.setButtonTexts("", ResourceUtil.getString(R.string.common_ok));
        customDialog.showSingleButton();
        customDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType ButtonType, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        return customDialog;
    }
}
